package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Shows a non-negative integer as a row of digit images taken from atlas regions that share one
 * name and are indexed by digit.
 */
public class Number extends HorizontalGroup {
    private TextureAtlas mAtlas;
    private int num;
    private String name;
    
    public Number(TextureAtlas atlas,int num,String name){
        this.mAtlas=atlas;
        this.name=name;
        setNumber(num);
    }
    
    public void setNumber(int num){
        clearChildren();
        setSize(0, 0);
        this.num=num;
        // Children and size are cleared first, so a negative value leaves the row empty.
        if(num<0)return;
        String numS=Integer.toString(this.num);
        // one image per digit, looked up as region "name" with the digit as index
        for(int i=0;i<numS.length();i++){
            char numIndex =numS.charAt(i);
            // Each character is a digit 0-9 used as the region index. For example, 42 uses regions
            // (name, 4) then (name, 2).
            TextureAtlas.AtlasRegion region = mAtlas.findRegion(name,Integer.parseInt(numIndex+""));
            Image image=new Image(region);
            addActor(image);
            setSize(getWidth()+image.getWidth(),  Math.max(getHeight(), image.getHeight()));
        }
        
    }
    
    /**
     * The digit Images carry their own color, so a tint is pushed to each child as well as set on
     * the group.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        for(Actor actor:getChildren()){
            actor.setColor(color);
        }
    }
    
}
