/*
 * Holds one level's configuration: audio and background paths, the ordered list of word cards, and
 * a map from each word to its caption image. Three maps keyed by round number give each round's
 * grid, card spacing and card scale. Getters return the held collections themselves, so a caller
 * that edits them edits the bean; setters swap in a new reference.
 */
package com.elrotro.g087;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class G087Bean {
    private String beginMusicPath;
    private String bgmPath;
    private String endMusicPath;
    private List<String> failSounds = new ArrayList<>();
    private List<String> successSounds = new ArrayList<>();
    private String bgPath;
    /**
     * Order matters: the stage builds a round of n pairs from the first n entries, and builds a
     * one-pair round from the entry at round number minus one.
     */
    private List<CardBean> cards = new ArrayList<>();

    private Map<String,String> namePath = new HashMap<>();

    /**
     * Stage087 reads scales, showPos and showNum with the same round key, so each round needs an
     * entry in all three.
     */
    private Map<Integer, Point> scales=new HashMap<>();
    private Map<Integer, Point> showPos=new HashMap<>();
    /**
     * The number of entries decides how many rounds the stage plays and the total given to its
     * progress bar.
     */
    private Map<Integer ,Point> showNum=new HashMap<>();

    public Map<String, String> getNamePath() {
        return namePath;
    }

    public void setNamePath(Map<String, String> namePath) {
        this.namePath = namePath;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public Map<Integer, Point> getScales() {
        return scales;
    }

    public void setScales(Map<Integer, Point> scales) {
        this.scales = scales;
    }

    public Map<Integer, Point> getShowPos() {
        return showPos;
    }

    public void setShowPos(Map<Integer, Point> showPos) {
        this.showPos = showPos;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public void setBgmPath(String bgmPath) {
        this.bgmPath = bgmPath;
    }

    public String getBeginMusicPath() {
        return beginMusicPath;
    }

    public void setBeginMusicPath(String beginMusicPath) {
        this.beginMusicPath = beginMusicPath;
    }

    public String getEndMusicPath() {
        return endMusicPath;
    }

    public void setEndMusicPath(String endMusicPath) {
        this.endMusicPath = endMusicPath;
    }

    public List<String> getFailSounds() {
        return failSounds;
    }

    public void setFailSounds(List<String> failSounds) {
        this.failSounds = failSounds;
    }

    public List<String> getSuccessSounds() {
        return successSounds;
    }

    public void setSuccessSounds(List<String> successSounds) {
        this.successSounds = successSounds;
    }

    public List<CardBean> getCards() {
        return cards;
    }

    public void setCards(List<CardBean> cards) {
        this.cards = cards;
    }

    public Map<Integer, Point> getShowNum() {
        return showNum;
    }

    public void setShowNum(Map<Integer, Point> showNum) {
        this.showNum = showNum;
    }
}
