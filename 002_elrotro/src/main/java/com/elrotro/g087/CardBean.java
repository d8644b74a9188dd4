/*
 * Holds the data for one word's card pair: the word, plus the asset paths of its picture card,
 * word card, match animation and voice. Every field starts null and changes only through its
 * setter, and each getter returns exactly what was last set, with no checks or defaults.
 */
package com.elrotro.g087;

/**
 * 一个单词的一对卡片：图片卡、单词卡，以及配对成功时的动画和读音。
 */
public class CardBean {
    private String word;
    private String picPath;
    private String wordPath;
    private String spinePath;
    private String soundPath;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getWordPath() {
        return wordPath;
    }

    public void setWordPath(String wordPath) {
        this.wordPath = wordPath;
    }

    public String getSpinePath() {
        return spinePath;
    }

    public void setSpinePath(String spinePath) {
        this.spinePath = spinePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }
}
