/*
 * Builds random letter-and-digit strings from one shared SecureRandom.
 */
package app.util3;

import java.security.SecureRandom;

public class RandomUtil {
    public static SecureRandom random = new SecureRandom();

    /**
     * 生成指定位数的随机字符串（大小字母&数字）
     */
    public static String randomString(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            boolean isChar = random.nextInt(2) % 2 == 0; // 输出字母还是数字
            if (isChar) { // 字符串
                // Each character is a digit or a letter with equal odds, and a letter is upper or
                // lower case with equal odds; a size of 0 or less gives "".
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
                sb.append((char) (choice + random.nextInt(26)));
            } else { // 数字
                sb.append(random.nextInt(10));
            }
        }

        return sb.toString();
    }
}
