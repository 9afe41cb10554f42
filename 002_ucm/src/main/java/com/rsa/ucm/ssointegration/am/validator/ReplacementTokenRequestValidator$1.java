package com.rsa.ucm.ssointegration.am.validator;

// Synthetic class for ReplacementTokenRequestValidator (outer-class helper).
