/*
 * Computes an HMAC-MD5 of a string and returns it as Base64 without line breaks, using a built-in
 * key when none is given.
 */
package com.dordador.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacMD5
{

	private static final String HMAC_MD5_ALGORITHM = "HmacMD5";

	private static final String priKey = "<HMAC_KEY>";
    
    public static String genHMAC(String data, String key)
    {
    	
    	// A null or empty key falls back to the built-in key.
    	if(key == null || key.isEmpty()){
    		key = priKey;
    	}
        byte[] result = null;
        try
        {
            // getBytes uses the platform default charset, so non-ASCII keys or data depend on the
            // device's encoding.
            final SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_MD5_ALGORITHM);

            Mac mac = Mac.getInstance(HMAC_MD5_ALGORITHM);
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(data.getBytes());

            // MD5 yields 16 bytes, which Base64 encodes as 24 characters including padding.
            result = Base64.encode(rawHmac, Base64.NO_WRAP);

        }
        catch (NoSuchAlgorithmException e)
        {
            System.err.println(e.getMessage());
        }
        catch (InvalidKeyException e)
        {
            System.err.println(e.getMessage());
        }
        // Null means the algorithm was unavailable or the key was rejected; both cases were only
        // printed.
        if(result != null){
        	return new String(result);
        }else {
			return null;
		}
        
    }
    
    /**
     * Sample run that prints the output length, 24, and then the digest.
     */
    public static void main(String[] args) {
    	String content = "111";
    	String subContent = "2222";
    	String result = genHMAC(content, subContent);
    	System.out.println(result.length());
    	System.out.println(result);
	}
}
