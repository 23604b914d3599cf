package com.daldetec.loan.session;

/**
 * Token 缺失异常
 *
 * 抛出时机：
 * - getToken()/getRefreshToken() 无法获取有效令牌时
 *
 * 注意事项：
 * - 属于 checked exception，调用方需捕获或声明 throws
 * - 业务代码可通过 isLoggedIn() 预判 Token 有效性
 */
public class MissingTokenException extends Exception {
}
