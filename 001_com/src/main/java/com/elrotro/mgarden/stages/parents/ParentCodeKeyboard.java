/*
 * Shows a modal arithmetic check that guards an action: a random a+b= sum appears in an input box,
 * digit buttons append to it, and the confirm button compares the typed answer with the stored
 * sum. Every widget is built in setStage once the dialog is on a stage and sized, so the
 * constructor only prepares the font, the background and the callback. The expected sum lives in
 * the answer label's user object. produce sets that sum, and each wrong or empty answer calls it
 * again to shake the dialog and draw a new sum. A correct answer hides the dialog and then runs
 * the callback.
 */
package com.elrotro.mgarden.stages.parents;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.elrotro.mgarden.utils.libgdxutil.Assets;

import java.util.Random;

import net.mwplay.nativefont.NativeFont;
import net.mwplay.nativefont.NativeFontPaint;
import net.mwplay.nativefont.NativeLabel;

public class ParentCodeKeyboard extends Dialog implements Disposable {
    /**
     * The initialiser reads the atlas from the shared Assets when the dialog is constructed, so
     * the atlas must already be loaded by then.
     */
    TextureAtlas mTextureAtlas = Assets.get().get("main/imgs/password.atlas");
    Image image;
    Label label;
    NativeFont mNativeFont;
    /**
     * Created on the first wrong answer and then reused; the next digit press removes it, and each
     * failure adds it again.
     */
    NativeLabel errorLabel;
    /**
     * Holds the last sound fetched, so dispose can stop it; each press replaces it.
     */
    Sound sound;
    /**
     * Runs only after a correct answer; a null callback is skipped.
     */
    Runnable okRunnable;

    public ParentCodeKeyboard(String title, Window.WindowStyle windowStyle, Runnable r) {
        super(title, windowStyle);
        NativeFontPaint mPaint = new NativeFontPaint(28,Color.WHITE);
        mPaint.setFakeBoldText(true);
        mNativeFont = new NativeFont(mPaint);
        // Appends every glyph the dialog's labels draw to the font: the digits, the operators and
        // the error text.
        mNativeFont.appendText("0123456789+-=答案错误");
        setBackground(new TextureRegionDrawable(mTextureAtlas.findRegion("bg_parent_password")));
        okRunnable = r;
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Dialog.show adds the dialog to the stage before it packs it, so it is sized here.
            pack();
            final ImageButton buttonBack = new ImageButton(new TextureRegionDrawable(mTextureAtlas.findRegion("ic_parent_password_back")));
            // The back button sits 20 px in from the right edge, with its bottom two button
            // heights below the top.
            buttonBack.setPosition(getWidth() - buttonBack.getWidth() - 20,
                getHeight() - buttonBack.getHeight()*2);
            addActor(buttonBack);
            buttonBack.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ParentCodeKeyboard.this.hide(Actions.fadeOut(1.0f));
                }
            });
            image = new Image(mTextureAtlas.findRegion("input_parent_password"));
            // The input box is centred horizontally, with its top 180 px below the dialog's top.
            image.setPosition((getWidth() - image.getWidth())/2,
                getHeight()-180 - image.getHeight());
            addActor(image);
            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = mNativeFont;
            labelStyle.fontColor = new Color(0.25882354f, 0.6745098f, 0.75686276f, 1f);
            label = new Label("", labelStyle);
            // On the first call the user object is still null, so there is no shake; it only sets
            // the first sum and places the label.
            produce(label);
            addActor(label);
            // Digits 1 to 9 form a 3x3 grid where i%3 picks the column and i/3 the row, so 1 2 3
            // make the top row. For example, i=4 (digit 5) gets x = 118 + (w+15) and y =
            // image.getY() - 15 - 20 - 2h.
            for (int i = 0; i < 9; i++) {
                final ImageButton b = new ImageButton(
                    new TextureRegionDrawable(mTextureAtlas.findRegion("button_number" + (i + 1) + "_normal")),
                    new TextureRegionDrawable(mTextureAtlas.findRegion("button_number" + (i + 1) + "_press")));
                // The user object carries the digit that a click appends.
                b.setUserObject(i + 1);
                b.setPosition(118 + (b.getWidth() + 15)*(i%3),
                    image.getY() - 15 - i*15/3 - b.getHeight()*(i/3+1));
                b.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Any error message showing disappears on the next key press.
                        if (errorLabel != null){
                            errorLabel.remove();
                        }
                        sound = Assets.get().get("music/voice/sfx_jisuanqi_shuzianjian.mp3");
                        sound.play(0.3f);
                        // A digit is appended only while the text has 10 or fewer characters, so
                        // the text can reach 11. For example, "9+9=" has 4 characters, which
                        // leaves room for seven more digits.
                        if (label.getText().length() <= 10) {
                            label.setText(label.getText() + "" + b.getUserObject());
                        }
                    }
                });
                addActor(b);
            }
            ImageButton buttonZero =
                new ImageButton(new TextureRegionDrawable(mTextureAtlas.findRegion("button_number0_normal")),
                    new TextureRegionDrawable(mTextureAtlas.findRegion("button_number0_press")));
            buttonZero.setUserObject(0);
            // Zero sits in the middle column, one button width plus the 15 px gap to the right of
            // 118, and below the three digit rows, measured from 256 px under the top.
            buttonZero.setPosition(buttonZero.getWidth() + 118 + 15,
                getHeight()-256 - 3*(buttonZero.getHeight() + 15) - buttonZero.getHeight());
            addActor(buttonZero);
            buttonZero.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (errorLabel != null){
                        errorLabel.remove();
                    }
                    sound = Assets.get().get("music/voice/sfx_jisuanqi_shuzianjian.mp3");
                    sound .play(0.3f);
                    if (label.getText().length() <= 10) {
                        label.setText(label.getText() + "0");
                    }
                }
            });
            // Uses the project's own ImageButton class, centred and placed 15 px below the zero
            // button.
            final com.elrotro.mgarden.utils.libgdxutil.ImageButton buttonOk = new com.elrotro.mgarden.utils.libgdxutil.ImageButton(new TextureRegionDrawable(mTextureAtlas.findRegion("button_parent_password_determine")));
            buttonOk.setPosition((getWidth()-buttonOk.getWidth())/2,
                buttonZero.getY()-15 - buttonOk.getHeight());
            addActor(buttonOk);
            buttonOk.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // split drops trailing empty strings, so "3+4=" yields one part and counts as
                    // no answer.
                    String[] labelParts = label.getText().toString().split("=");
                    // When no answer is typed, a new sum and the error text appear, with no error
                    // sound.
                    if (labelParts.length<2){
                        produce(label);
                        if (errorLabel == null){
                            errorLabel = new NativeLabel("答案错误", mNativeFont);
                            errorLabel.setColor(Color.RED);
                            // The error text is centred by counting 22 px per character, and sits
                            // 112 px below the dialog's top.
                            errorLabel.setPosition((getWidth()-errorLabel.getText().length()*22)/2,
                                getHeight()-90-22);
                        }
                        addActor(errorLabel);
                        return;
                    }
                    // Compares the text after '=' with the stored sum as strings. For example,
                    // "3+4=7" gives "7" and a user object of 7 gives "7", so they match; a leading
                    // zero as in "07" does not match.
                    if ((label.getUserObject()+"").equals(label.getText().toString().split("=")[1])){
                        // The dialog is hidden and the success sound played before the callback
                        // runs.
                        hide();
                        sound = Assets.get().get("music/voice/sfx_jisuanqi_zhengque.mp3");
                        sound .play();
                        if (okRunnable != null){
                            okRunnable.run();
                        }
                    }else{
                        produce(label);
                        if (errorLabel == null){
                            errorLabel = new NativeLabel("答案错误", mNativeFont);
                            errorLabel.setColor(Color.RED);
                            errorLabel.setPosition((getWidth()-errorLabel.getText().length()*22)/2,
                                getHeight()-90-22);
                        }
                        sound = Assets.get().get("music/voice/sfx_jisuanqi_cuowu.mp3");
                        sound .play();
                        addActor(errorLabel);
                    }
                }
            });

            // Clicks whose local coordinates fall outside the dialog's bounds close it.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (x<0||y<0||x>getWidth()||y>getHeight()){
                        hide();
                    }
                }
            });
        }
    }

    @Override
    public boolean remove() {
        dispose();
        return super.remove();
    }

    /**
     * Draws two digits from 0 to 9, stores their sum as the label's user object and centres the
     * label in the input box. When a sum was already set, it first queues ten shakes that move the
     * dialog 10 px right and back, 0.01 s each way.
     */
    public void produce(Label label){
        if (label.getUserObject()!=null){
            addAction(Actions.repeat(10,Actions.sequence(Actions.moveBy(10,0,0.01f),Actions.moveBy(-10,0,0.01f),Actions.moveBy(0,0.01f))));
        }
        int addend1 = new Random().nextInt(10)+0;
        int addend2 = new Random().nextInt(10)+0;
        label.setText(addend1+"+"+addend2+"=");
        label.setUserObject(addend1+addend2);
        // The width counts 22 px per character, so "3+4=" is 88 by 22; the label is then centred
        // and nudged 5 px down.
        label.setSize(label.getText().length() * 22,22);
        label.setPosition(image.getX() + (image.getWidth()-label.getWidth())/2,
            image.getY() + (image.getHeight()-label.getHeight())/2 - 5);
    }

    @Override
    public void dispose() {
        if (mNativeFont != null){
            try {
                mNativeFont.dispose();
            }catch (Exception e){
                // ignore
            }
        }
        if (sound != null){
            sound.stop();
        }
    }
}
