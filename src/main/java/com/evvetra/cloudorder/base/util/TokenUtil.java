/*
 * Builds random tokens and derives a key string from a token, both by MD5 hashing through Md5Util.
 * randomToken hashes a millisecond timestamp followed by six random decimal digits.
 * tokenDesSecretKey hashes twice, and each pass keeps selected characters of the MD5 output.
 */
package com.evvetra.cloudorder.base.util;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * token生成工具类
 *
 */

public class TokenUtil {

    // 生成随机token
    public static String randomToken(){
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = df.format(new Date());
        //设置一个源字串用于存储源
        String RandomSource = "0123456789";
        //把源字串转化为char类型数组，以方便动态提取字符
        char[] src = RandomSource.toCharArray();
        Random ran = new SecureRandom();
        StringBuffer randompart = new StringBuffer(timestamp);
        //循环动态从源字串中取出六个字符组成一组随机字符串
        for(int i=0;i<6;i++){
            //动态的产生一个自然数，用于定指
            randompart.append(src[ran.nextInt(src.length)]);
        }
        // The 17-digit timestamp plus 6 random digits gives a 23-character input before hashing.
        return Md5Util.md5(randompart.toString());
    }

    // 生成token秘钥
    public static String tokenDesSecretKey(String token){
        // A null token yields null rather than throwing.
        if(token != null ){
            return createSecretKey(createSecretKey(token));
        }else{
            return null;
        }
    }

    /**
     * 生成token加密密钥
     */
    private static String createSecretKey(String Key){
        String md5Token = Md5Util.md5(Key);
        // Keeps 3+4+3+5+5+3+1 = 24 characters, skipping indices 0, 4, 9, 10, 14, 20, 26 and 30;
        // Md5Util must return at least 32 characters, or substring throws.
        String SecretKey = md5Token.substring(1, 4);
        SecretKey += md5Token.substring(5, 9);
        SecretKey += md5Token.substring(11, 14);
        SecretKey += md5Token.substring(15, 20);
        SecretKey += md5Token.substring(21, 26);
        SecretKey += md5Token.substring(27, 30);
        SecretKey += md5Token.substring(31, 32);
        return SecretKey;
    }
}
