package com.elrotro.mgarden.bean;

/**
 * 服务器应答的公共部分：{"result":1|0|-1|-2,"description":...}
 */
public class BResponceBean {
    private int result;
    private String description;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
