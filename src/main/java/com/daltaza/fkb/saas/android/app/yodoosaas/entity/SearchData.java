package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * One row of the search results. The source is the found thing (Notice, User, Schedule,
 * SearchReport, BusinessBillList, ExpensesDetail, TravelBook, SystemNotice), or the display text
 * for Header and More rows.
 */
public class SearchData {
    public enum DataType {
        Header, More, Message, Contact, Schedule, Report, Bill, Expenses, Travel, Notice
    }

    private DataType dataType;
    private Object source;
    // highlighted (HTML) name and matched text
    private String nickname;
    private String content;

    public SearchData(DataType dataType, Object source) {
        this.dataType = dataType;
        this.source = source;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Object getSource() {
        return source;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
