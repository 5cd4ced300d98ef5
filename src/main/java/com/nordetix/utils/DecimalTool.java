package com.nordetix.utils;

import java.math.BigDecimal;

/**
 * 精确处理浮点数类
 *
 *
 */
public class DecimalTool {
    /*
     * 保留2位小数
     */
    public static final int DIGITS = 2;

    /**
     * 加法运算
     *
     * @param augend 被加数
     * @param addend 加数
     * @return 和
     */
    public static double addition(double augend, double addend) {
        // A BigDecimal built from a double keeps its binary error, so 0.1 + 0.2 may not be exact;
        // the String overloads avoid this.
        BigDecimal b1 = new BigDecimal(augend);
        BigDecimal b2 = new BigDecimal(addend);
        return b1.add(b2).doubleValue();
    }

    /**
     * 加法运算
     *
     * @param augend 被加数
     * @param addend 加数
     * @return 和
     */
    public static double addition(String augend, String addend) {
        // Null or empty strings count as 0, so addition("", "5") is 5.0.
        String s1 = MyTextUtils.isEmpty(augend) ? "0" : augend;
        String s2 = MyTextUtils.isEmpty(addend) ? "0" : addend;
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        return b1.add(b2).doubleValue();
    }

    /**
     * 减法运算
     *
     * @param d1 被减数
     * @param d2 减数
     * @return 差
     */
    public static double subtract(double d1, double d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 减法运算
     *
     * @param d1 被减数
     * @param d2 减数
     * @return 差
     */
    public static double subtract(String d1, String d2) {
        String s1 = MyTextUtils.isEmpty(d1) ? "0" : d1;
        String s2 = MyTextUtils.isEmpty(d2) ? "0" : d2;
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 乘法运算
     *
     * @param mulitiplicand 被乘数
     * @param multiplier    乘数
     * @return 积
     */
    public static double multiply(double mulitiplicand, double multiplier) {
        BigDecimal b1 = new BigDecimal(mulitiplicand);
        BigDecimal b2 = new BigDecimal(multiplier);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 乘法运算
     *
     * @param mulitiplicand 被乘数
     * @param multiplier    乘数
     * @return 积
     */
    public static double multiply(String mulitiplicand, int multiplier) {
        String s1 = MyTextUtils.isEmpty(mulitiplicand) ? "0" : mulitiplicand;
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(multiplier);
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 除法运算
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 商
     */
    public static double divide(double dividend, double divisor) {
        BigDecimal b1 = new BigDecimal(dividend);
        BigDecimal b2 = new BigDecimal(divisor);
        // Quotient rounded half-up to two places: 10 / 3 gives 3.33. A zero divisor throws
        // ArithmeticException.
        return b1.divide(b2, DIGITS, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 除法运算
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 商
     */
    public static double divide(String dividend, int divisor) {
        // Unlike the other String overloads, a null or empty dividend is not turned into 0 and
        // throws.
        BigDecimal b1 = new BigDecimal(dividend);
        BigDecimal b2 = new BigDecimal(divisor);
        return b1.divide(b2, DIGITS, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 为double型值保留2位有效小数
     *
     * @param v 需要四舍五入的数字
     * @return 四舍五入结果
     */
    public static String round(double v) {
        // valueOf rounds the decimal value of v (1.005 gives "1.01"), not its binary expansion.
        BigDecimal b1 = BigDecimal.valueOf(v);
        BigDecimal b2 = new BigDecimal(1);
        // Dividing by 1 at scale 2 rounds half-up and always prints two decimals, e.g. 2.5 gives
        // "2.50".
        return b1.divide(b2, DIGITS, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 为double型值保留指定位小数
     *
     * @param v    需要四舍五入的数字
     * @param digits 小数点后保留几位
     * @return 四舍五入结果
     */
    public static String round(double v, int digits) {
        BigDecimal b1 = BigDecimal.valueOf(v);
        BigDecimal b2 = new BigDecimal(1);
        return b1.divide(b2, digits, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 为数字字符串保留2位有效小数
     *
     * @param v 需要四舍五入的数字
     * @return 四舍五入结果
     */
    public static String round(String v) {
        // Empty input gives "0.00"; text that is not a number throws NumberFormatException.
        String s1 = MyTextUtils.isEmpty(v) ? "0" : v;
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(1);
        return b1.divide(b2, DIGITS, BigDecimal.ROUND_HALF_UP).toString();
    }
}
