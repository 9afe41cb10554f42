INSERT INTO UCM_ATT_MAKEFLD_TYPE (TYPE_ID, TYPE_VALUE) VALUES
 (0,'NO_SELECTION'), (1,'READONLY'), (2,'REQUIRED'), (3,'HIDDEN'), (4,'EDITABLE');

INSERT INTO UCM_SELFSERVICE_OPERATION (SELFSERVICE_ID, SELFSERVICE_NAME, AVAILABLE_STATUS) VALUES
 ('ENR','Enroll user','1'), ('ENRHWTKN','Enroll user and request hardware token','1'),
 ('ENRSWTKN','Enroll user and request software token','1'), ('ENRSMSTKN','Enroll user and request on-demand tokencode','1'),
 ('HWTKN','Request hardware token','1'), ('SWTKN','Request software token','1'), ('SMSTKN','Request on-demand tokencode','1'),
 ('HWREPEXPTKN','Replace expiring hardware token','1'), ('HWREPLOBRTKN','Replace lost or broken hardware token','1'),
 ('SWREPEXPTKN','Replace expiring software token','1'), ('SWREPLOBRTKN','Replace lost or broken software token','1'),
 ('UPDGRP','Update user group membership','1'), ('UPDPWD','Update password','1'), ('UPDATT','Update user attributes','1'),
 ('CHGTKNPIN','Change token PIN','1'), ('RESTKNPIN','Reset token PIN','1'), ('ACTTKN','Activate token','1'),
 ('ACTREPTKN','Activate replacement token','1'), ('EAMPLATKN','Place token in emergency access mode','1'),
 ('RESYNCTKN','Resynchronize token','1'), ('CHGSMSPIN','Change on-demand tokencode PIN','1'),
 ('UPDSMSTKN','Update on-demand tokencode settings','1');

INSERT INTO UCM_REQUEST_TYPE (REQUEST_TYPE_ID, REQUEST_TYPE_DESC, AVAILABLE_STATUS) VALUES
 ('ENROLL_USER','Enroll user','1'), ('UPDATE_PASSWORD','Update password','1'),
 ('UPDATE_USER_ATTRIBUTES','Update user attributes','1'), ('CHANGE_GROUP_MEMBERSHIP','Change group membership','1'),
 ('TOKEN_REQUEST','Token request','1'), ('REPLACEMENT_TOKEN','Replacement token','1'),
 ('ASSIGNTOKEN','Token details check (ValidateTokenDetailsCommand)','1'),
 ('SMS_TOKEN','On-demand tokencode','1'), ('UPDATE_SMS_TOKEN','Update on-demand tokencode','1'),
 ('CHANGE_SMS_PIN','Change on-demand PIN','1'), ('ACTIVATE_TOKEN','Activate token','1'),
 ('ACTIVATE_REPL_TOKEN','Activate replacement token','1'), ('CHANGE_PIN','Change PIN','1'),
 ('RESET_PIN','Reset PIN','1'), ('RESYNC_TOKEN','Resync token','1'), ('PLACE_TOKEN_IN_EAM','Emergency access mode','1');

-- 100 = PRE_REQUEST (Validator bean), 101 = PRE_PROCESSING, 102 = POST_PROCESSING (AbstractAdapter bean)
INSERT INTO UCM_REQUEST_TYPE_ROUTINE (REQUEST_TYPE_ID, ROUTINE_TYPE, ROUTINE_ID) VALUES
 ('ENROLL_USER',100,'EnrollUserValidator'), ('ENROLL_USER',102,'EnrollUserAdapter'),
 ('ASSIGNTOKEN',100,'TokenRequestValidator'),
 ('UPDATE_PASSWORD',100,'UpdatePasswordValidator'), ('UPDATE_PASSWORD',102,'UpdatePasswordAdapter'),
 ('UPDATE_USER_ATTRIBUTES',100,'UpdateUserAttributesValidator'), ('UPDATE_USER_ATTRIBUTES',102,'UpdateUserAttributesAdapter'),
 ('CHANGE_GROUP_MEMBERSHIP',100,'ChangeUserGroupMembershipValidator'), ('CHANGE_GROUP_MEMBERSHIP',102,'ChangeUserGroupMembershipAdapter'),
 ('TOKEN_REQUEST',100,'TokenRequestValidator'), ('TOKEN_REQUEST',102,'TokenRequestAdapter'),
 ('REPLACEMENT_TOKEN',100,'ReplacementTokenRequestValidator'), ('REPLACEMENT_TOKEN',102,'ReplacementTokenRequestAdapter'),
 ('SMS_TOKEN',100,'SMSTokenValidator'), ('SMS_TOKEN',102,'SMSTokenAdapter'),
 ('UPDATE_SMS_TOKEN',100,'UpdateSMSTokenValidator'), ('UPDATE_SMS_TOKEN',102,'UpdateSMSTokenAdapter'),
 ('CHANGE_SMS_PIN',100,'ChangeSMSPinValidator'), ('CHANGE_SMS_PIN',102,'ChangeSMSPinAdapter'),
 ('ACTIVATE_TOKEN',100,'ActivateTokenValidator'), ('ACTIVATE_TOKEN',102,'ActivateTokenAdapter'),
 ('ACTIVATE_REPL_TOKEN',100,'ActivateReplacementTokenValidator'), ('ACTIVATE_REPL_TOKEN',102,'ActivateReplacementTokenAdapter'),
 ('CHANGE_PIN',100,'ChangePinValidator'), ('CHANGE_PIN',102,'ChangePinAdapter'),
 ('RESET_PIN',100,'ResetPinValidator'), ('RESET_PIN',102,'ResetPinAdapter'),
 ('RESYNC_TOKEN',100,'ResyncTokenValidator'), ('RESYNC_TOKEN',102,'ResyncTokenAdapter'),
 ('PLACE_TOKEN_IN_EAM',100,'PlaceTokenInEAMValidator'), ('PLACE_TOKEN_IN_EAM',102,'PlaceTokenInEAMAdapter');

INSERT INTO UCM_SSO_REQUEST_TYPE (SELFSERVICE_ID, REQUEST_TYPE_ID) VALUES
 ('ENR','ENROLL_USER'), ('ENRHWTKN','ENROLL_USER'), ('ENRHWTKN','TOKEN_REQUEST'),
 ('ENRSWTKN','ENROLL_USER'), ('ENRSWTKN','TOKEN_REQUEST'), ('ENRSMSTKN','ENROLL_USER'), ('ENRSMSTKN','SMS_TOKEN'),
 ('HWTKN','TOKEN_REQUEST'), ('SWTKN','TOKEN_REQUEST'), ('SMSTKN','SMS_TOKEN'),
 ('HWREPEXPTKN','REPLACEMENT_TOKEN'), ('HWREPLOBRTKN','REPLACEMENT_TOKEN'),
 ('SWREPEXPTKN','REPLACEMENT_TOKEN'), ('SWREPLOBRTKN','REPLACEMENT_TOKEN'),
 ('UPDGRP','CHANGE_GROUP_MEMBERSHIP'), ('UPDPWD','UPDATE_PASSWORD'), ('UPDATT','UPDATE_USER_ATTRIBUTES'),
 ('CHGTKNPIN','CHANGE_PIN'), ('RESTKNPIN','RESET_PIN'), ('ACTTKN','ACTIVATE_TOKEN'),
 ('ACTREPTKN','ACTIVATE_REPL_TOKEN'), ('EAMPLATKN','PLACE_TOKEN_IN_EAM'), ('RESYNCTKN','RESYNC_TOKEN'),
 ('CHGSMSPIN','CHANGE_SMS_PIN'), ('UPDSMSTKN','UPDATE_SMS_TOKEN');

-- the operations bound to the workflow process definitions (workpoint/process-definitions.xml)
INSERT INTO UCM_SSO_PROCESS_DEFINITION (SELFSERVICE_ID, PROCESS_DEFINITION_ID, AVAILABLE_STATUS) VALUES
 ('ENR','APPROVAL','1'), ('UPDGRP','GROUP_APPROVAL','1'),
 ('HWTKN','APPROVAL_DISTRIBUTION','1'), ('SWTKN','APPROVAL_DISTRIBUTION','1'),
 ('ENRHWTKN','ENROLLMENT_APPROVAL_DISTRIBUTION','1'), ('ENRSWTKN','ENROLLMENT_APPROVAL_DISTRIBUTION','1');

-- Email templates. TO_IDS, CC_IDS, SUBJECT and BODY are Velocity templates filled by MailComposer.substituteData
-- ($MailComposer, $Principal, $SecurityDomain, $IdentitySource, $UCMRequest); TO/CC give comma-separated addresses.
-- The ids are the ones the process definitions' *_TEMPLATE_ID user data name. Bodies are sent as HTML.
INSERT INTO UCM_EMAIL_TEMPLATE (TEMPLATE_ID, TEMPLATE_NAME, TO_IDS, CC_IDS, SUBJECT, BODY) VALUES
 (1,'SUBMISSION','$!Principal.email','','Request $UCMRequest.requestID submitted',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your request $UCMRequest.requestID ($MailComposer.requestType) was submitted on $MailComposer.submittedDate. You will get an e-mail when it has been processed.<br/>#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end<br/>Self-service console: $!MailComposer.selfserviceConsoleURL'),
 (2,'AVAILABLE','$MailComposer.participantMailIDs','','Request $UCMRequest.requestID awaits your action',
  'Request $UCMRequest.requestID ($MailComposer.requestType) of $!Principal.firstName $!Principal.lastName ($!Principal.userID), security domain $!SecurityDomain.name, submitted on $MailComposer.submittedDate, awaits your action.<br/><br/>$!MailComposer.requestHistory<br/>Workflow participant console: $!MailComposer.workflowParticipantConsoleURL'),
 (3,'REJECTION','$!Principal.email','','Request $UCMRequest.requestID #if($MailComposer.rejected)rejected#{else}cancelled#end',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your request $UCMRequest.requestID ($MailComposer.requestType) submitted on $MailComposer.submittedDate was #if($MailComposer.rejected)rejected#{else}cancelled#end on $MailComposer.rejectionDate.<br/>#if($MailComposer.reasonEnteredByWorkflowParticipant)Reason: $MailComposer.reasonEnteredByWorkflowParticipant<br/>#end#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end'),
 (4,'FAILURE','$!Principal.email','','Request $UCMRequest.requestID could not be completed',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your request $UCMRequest.requestID ($MailComposer.requestType) submitted on $MailComposer.submittedDate could not be completed.<br/>Reason: $MailComposer.reasonForFailure<br/>Please contact your administrator.<br/>#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end'),
 (5,'HARDWARE_TOKEN','$!Principal.email','','Request $UCMRequest.requestID completed: hardware token',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your request $UCMRequest.requestID ($MailComposer.requestType) has been completed#if($MailComposer.approvalDate) on $MailComposer.approvalDate#end. A hardware token will be sent to you.<br/>#if($MailComposer.serialNumber)Token serial number: $MailComposer.serialNumber<br/>#end#if($MailComposer.enablementCode)Enablement code: $MailComposer.enablementCode, to enter at $MailComposer.enablementURL<br/>#end#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end<br/>Self-service console: $!MailComposer.selfserviceConsoleURL'),
 (6,'SOFTWARE_TOKEN','$!Principal.email','','Request $UCMRequest.requestID completed: software token',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your request $UCMRequest.requestID ($MailComposer.requestType) has been completed#if($MailComposer.approvalDate) on $MailComposer.approvalDate#end.<br/>#if($MailComposer.serialNumber)Token serial number: $MailComposer.serialNumber<br/>#end#if($MailComposer.tokenTypeCtkip)Import the token from $!MailComposer.ctkipURL with the activation code $!MailComposer.ctkipCode.<br/>#{else}Import the token file attached to this e-mail into your token application.<br/>#end#if($MailComposer.downloadURL)Token application: $MailComposer.downloadURL<br/>#end#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end<br/>Self-service console: $!MailComposer.selfserviceConsoleURL'),
 (7,'ENROLLMENT','$!Principal.email','','Request $UCMRequest.requestID completed',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your request $UCMRequest.requestID ($MailComposer.requestType) has been completed. User ID: $!Principal.userID, identity source $!IdentitySource.name, security domain $!SecurityDomain.name.<br/>#if($MailComposer.groupName)Groups: $MailComposer.groupName<br/>#end#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end<br/>Self-service console: $!MailComposer.selfserviceConsoleURL'),
 (8,'SMS_SUBMISSION','$!Principal.email','','On-demand tokencode request $UCMRequest.requestID submitted',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your on-demand tokencode request $UCMRequest.requestID was submitted on $MailComposer.submittedDate. You will get an e-mail when it has been approved.<br/>#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end'),
 (9,'SMS_APPROVAL','$!Principal.email','','On-demand tokencode request $UCMRequest.requestID approved',
  'Dear $!Principal.firstName $!Principal.lastName,<br/><br/>your on-demand tokencode request $UCMRequest.requestID has been approved. You can get tokencodes at $MailComposer.SMSOttURL.<br/>#if($MailComposer.additionalEmailComments)Comments: $MailComposer.additionalEmailComments<br/>#end');

INSERT INTO UCM_CONFIG_VALUE (ID, NAME, VALUE) VALUES
 ('cfg-01','ucm.ims.factory.sso.types','ENR,ENRHWTKN,ENRSWTKN,ENRSMSTKN,UPDGRP,UPDPWD,UPDATT'),
 ('cfg-02','ucm.ims.factory.request.types','ENROLL_USER,UPDATE_PASSWORD,UPDATE_USER_ATTRIBUTES,CHANGE_GROUP_MEMBERSHIP'),
 ('cfg-03','ucm.am.factory.sso.types','ENRHWTKN,ENRSWTKN,ENRSMSTKN,HWTKN,SWTKN,SMSTKN,HWREPEXPTKN,HWREPLOBRTKN,SWREPEXPTKN,SWREPLOBRTKN,CHGTKNPIN,RESTKNPIN,ACTTKN,ACTREPTKN,EAMPLATKN,RESYNCTKN,CHGSMSPIN,UPDSMSTKN'),
 ('cfg-04','ucm.am.factory.request.types','TOKEN_REQUEST,ASSIGNTOKEN,REPLACEMENT_TOKEN,SMS_TOKEN,UPDATE_SMS_TOKEN,CHANGE_SMS_PIN,ACTIVATE_TOKEN,ACTIVATE_REPL_TOKEN,CHANGE_PIN,RESET_PIN,RESYNC_TOKEN,PLACE_TOKEN_IN_EAM'),
 ('cfg-05','ucm.token.seedFilePassword.required','0'),  ('cfg-06','ucm.token.seedFileFormat','sdtid'),
 ('cfg-07','ucm.token.renewalDays','30'),               ('cfg-08','ucm.token.sms.allowed','yes'),
 ('cfg-09','ucm.token.sms.displayName','On-Demand Tokencode'), ('cfg-10','ucm.token.eac.allowed','1'),
 ('cfg-11','ucm.token.eac.mode','tft'),                 ('cfg-12','ucm.token.eac.ott.size','5'),
 ('cfg-13','ucm.token.permanent.lostMode','DENY_AUTHENTICATION_WITH_TOKEN'),
 ('cfg-14','ucm.token.permanent.eac.lifeTime','5;7'),
 ('cfg-15','ucm.token.temporary.lostMode','ALLOW_AUTH_WITHTOKEN_AFTER_EACODE_EXPIRY'),
 ('cfg-16','ucm.token.temporary.eac.lifeTime','5;1'),
 ('cfg-17','ucm.bulk.token.attributes','USER_ID,IDENTITY_SOURCE_NAME,TOKEN_TYPE'),
 ('cfg-18','ucm.bulk.userGroup.attributes','USER_ID,IDENTITY_SOURCE_NAME,USER_GROUP_NAME'),
 ('cfg-19','ucm.mail.notify.participant','yes'),        ('cfg-20','ucm.notify.parent.participant','no'),
 ('cfg-21','ucm.notify.superAdmin','no'),               ('cfg-22','ucm.proxy.command.config',''),
 ('cfg-23','ucm.admin.IdentitySources.ComponentDisplayName','Identity Sources'),
 ('cfg-24','ucm.admin.SecurityDomains.ComponentDisplayName','Security Domains'),
 ('cfg-25','ucm.admin.Groups.ComponentDisplayName','Groups');

INSERT INTO UCM_CONFIG_METADATA (NAME, MULTI_VALUE, DATA_TYPE, SENSITIVE)
 SELECT DISTINCT NAME, FALSE, 0, FALSE FROM UCM_CONFIG_VALUE;
