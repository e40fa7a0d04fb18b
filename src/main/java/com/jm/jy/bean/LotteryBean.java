/*
 * Holds one lottery result's three text fields, with no logic of its own.
 */
package com.jm.jy.bean;

/**
 * 抽奖信息
 */
public class LotteryBean {
    public String lastpoin;
    public String lottery_id;
    public String confirm;
}
