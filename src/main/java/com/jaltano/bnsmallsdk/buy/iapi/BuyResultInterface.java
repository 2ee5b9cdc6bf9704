package com.jaltano.bnsmallsdk.buy.iapi;

/**
 * 支付结果扩展接口：BuyManager 只保存它 (setBuyResultInterface)，从不调用，所以没有方法。
 */
public interface BuyResultInterface {
}
