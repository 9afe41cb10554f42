package com.rsa.ucm.ssointegration.am;

import java.security.SecureRandom;

/**
 * Builds random codes from lowercase letters, digits and punctuation, drawing every choice from
 * SecureRandom.
 */
public class ActivationCodeGenerator {

	private static final String PUNC_SET = "!\"#$%'()*-.<=>?@[]^_`{|}~";
	
	/**
	 * Generate an activation code of letters and digits.
	 */
	public String generateActivationCode()
	{
		// Eight characters from letters and digits only, for example "k3m9qz0a".
		final int CODE_LENGTH = 8; 
        return generateActivationCode(CODE_LENGTH, true, true, false);
    }
	
	/** Generate an activation code.
	 * @param length - number of characters, at least one per enabled character type
	 * @param useChars  - whether or not to use characters
	 * @param useNumbers - whether or not to use numbers
	 * @param usePunc - whether or not to use punctuation
	 */
	public String generateActivationCode(
            int length, 
            boolean useChars,
            boolean useNumbers, 
            boolean usePunc) {
        int nValidCodeTypes = 0;
        if( useChars )
            nValidCodeTypes++;
        if( useNumbers)
            nValidCodeTypes++;
        if( usePunc )
            nValidCodeTypes++;        
        if( nValidCodeTypes == 0 )
            throw new IllegalArgumentException("Invalid input arguments");
        // The length must be at least 1 and at least the number of enabled types. Length 2 with
        // all three types enabled throws.
        if( nValidCodeTypes > length || length < 1)
            throw new IllegalArgumentException("Activation code length too small");        
        int codeType = 0;
        byte byteReturn[] = new byte[length];
        SecureRandom random = new SecureRandom();
        for(int i = 0; i < length; i++)
        {
            // Picks one of the enabled types. Without letters the value is shifted by one, so 0
            // lands on digits. With letters and punctuation only, 1 falls through the disabled
            // digit case to punctuation.
            codeType = random.nextInt(nValidCodeTypes);
            if(!useChars)
                codeType++;
            // a disabled type falls through to the next one
            switch(codeType)
            {
            case 0:
                if(useChars) {
                    byteReturn[i] = getRandomChar(random);
                    break;
                }

            case 1:
                if(useNumbers) {
                    byteReturn[i] = getRandomNum(random);
                    break;
                }

            case 2:
                if(usePunc)
                    byteReturn[i] = getRandomPunc(random);
                break;
            }
        }

        // Every byte is ASCII, so each byte becomes exactly one character.
        return new String(byteReturn);
    }

	private byte getRandomChar(SecureRandom random)
	{
        // 97 to 122 are 'a' to 'z'.
        return (byte)(97 + random.nextInt(26));
	}

	private byte getRandomNum(SecureRandom random)
	{
        // 48 to 57 are '0' to '9'.
        return (byte)(48 + random.nextInt(10));
	}

	private byte getRandomPunc(SecureRandom random)
	{
        return (byte)PUNC_SET.charAt(random.nextInt(PUNC_SET.length()));
	}
	
}
