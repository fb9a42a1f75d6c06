/*
 * A serializable holder for a user's balance and withdrawal settings, including amounts, limits,
 * notices, URLs and an agreement object, each reached through getters and setters. It parses
 * nothing itself. Amounts are kept as strings except cash_min, so numeric checks need conversion
 * first.
 */
package com.garretra.kshare.bean;

import java.io.Serializable;

public class MoneyInfoBean implements Serializable {
    private int status;//0提现功能关闭1 启用

    private String balance;//	string	用户余额
    private String cash;//	string	用户在常规情况下提现的兩
    private String cash_max;//string	最大提现金额
    private String brief;//	string	提现说明文字
    private String limit;//	string	是否限量提现的说明文字
    private String desc_url;//	开启非会员大额提现资格，文字详情
    private String detail_url;//提现规则详情
    /**
     * Unlike cash_max, this minimum is an int, so comparing the two requires parsing cash_max
     * first.
     */
    private int cash_min;//	int	最小提现金额
    private String after_tax_balance;

    /**
     * brief, desc and notice all carry explanation text, but they are stored separately and each
     * has its own accessor pair.
     */
    private String desc;//提现说明文字
    private String notice;//提现说明文字
    private int waiting_approve;//有 审核
    private String close_notice;// 提题关闭过程中的公告
    private String alert_msg;// 提现通告及协议
    private String pending_cash;//提现记录提醒
    private String pending_cash_url;//pending_ cash_url	string	DeepLink
    private String error_message;// 系统错误返回信息
    /**
     * Despite the url suffix, this holds a TxAgreement object rather than a string.
     */
    private TxAgreement withdrawal_tax_url;//提现通告及协议

    public String getDesc_url() {
        return desc_url;
    }

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    /**
     * Per the field note, 0 means withdrawal is off and 1 means on; no other value is checked
     * here.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public int getCash_min() {
        return cash_min;
    }

    public void setCash_min(int cash_min) {
        this.cash_min = cash_min;
    }

    public String getAfter_tax_balance() {
        return after_tax_balance;
    }

    public void setAfter_tax_balance(String after_tax_balance) {
        this.after_tax_balance = after_tax_balance;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * An int flag, so callers test it numerically rather than as a boolean.
     */
    public int getWaiting_approve() {
        return waiting_approve;
    }

    public void setWaiting_approve(int waiting_approve) {
        this.waiting_approve = waiting_approve;
    }

    public String getClose_notice() {
        return close_notice;
    }

    public void setClose_notice(String close_notice) {
        this.close_notice = close_notice;
    }

    public String getAlert_msg() {
        return alert_msg;
    }

    public void setAlert_msg(String alert_msg) {
        this.alert_msg = alert_msg;
    }

    public String getCash_max() {
        return cash_max;
    }

    public void setCash_max(String cash_max) {
        this.cash_max = cash_max;
    }

    public String getPending_cash() {
        return pending_cash;
    }

    public void setPending_cash(String pending_cash) {
        this.pending_cash = pending_cash;
    }

    public String getPending_cash_url() {
        return pending_cash_url;
    }

    public void setPending_cash_url(String pending_cash_url) {
        this.pending_cash_url = pending_cash_url;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * There is no matching setter, so this field cannot be assigned through the public methods.
     */
    public TxAgreement getWithdrawal_tax_url() {
        return withdrawal_tax_url;
    }
}
