/*
 * A balloon spine actor that keeps its number and shows skin "n" for 1–4 or "(n−4)a" for 5–8, so 6
 * shows "2a".
 */
package com.elrotro.g088;

import com.elrotro.widget.SpineGroup;

public class Balloon extends SpineGroup {
	private int num ;
    public Balloon(int whichAnimal) {
        super("ch5/g088/anim/qiqiu.atlas");
        num = whichAnimal ;
        getSpine().setSkin((whichAnimal>4?(whichAnimal-4):whichAnimal) + (whichAnimal>4?"a":""));
        setSizeToSpine();
    }
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
}
