/*
 * Runs a matching game in rounds: each round lays out a grid of picture and word cards, and the
 * player taps two cards to pair a picture with its word. asyncLoad builds the configuration,
 * sounds and actors, then initCard lays out round one. CardListener handles taps through the
 * shared tapCount and firstCard state. A match disables every card, animates the pair to the
 * centre and shows an animation and caption; delayed actions then start the next round or end the
 * level, while a mismatch counts an error for getScore.
 */
package com.elrotro.g087;

import cn.mirato.utils.Base;
import cn.mirato.utils.BaseImage;
import cn.mirato.utils.BaseMusic;
import cn.mirato.utils.BaseSound;
import cn.mirato.utils.BaseStage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.SpineGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class Stage087 extends BaseStage {
    private G087Bean g087Bean;
    private BaseSound sounds;
    private BaseImage bg;
    /**
     * 存放所有的Card
     */
    private List<Card> cards = new ArrayList<>();
    /**
     * 保存第一点中的Card
     */
    private Card firstCard;
    /**
     * 记录点击时的次数
     */
    private int tapCount = 0;

    private GameBar gameBar;
    /**
     * Rounds fully cleared; used by getScore and to decide when the level ends.
     */
    private int successGroupNum;
    /**
     * Pairs matched in the current round; set back to 0 once it reaches the round's pair count.
     */
    private int successNum;

    /**
     * Round key into the bean's maps; starts at 1 to match their keys and is advanced by initCard
     * after each layout.
     */
    private int showIndex = 1;
    /**
     * Grid size of the current round, set in initCard; line * column / 2 is the number of pairs
     * the round needs.
     */
    private int line;
    private int column;
    private BaseImage wordImage;
    private BaseImage heroBg;
    private SpineGroup effect;
    public Stage087(String chId) {
        super(chId);
        // Built in the constructor, before asyncLoad, so the dimming layer exists before any match
        // adds it.
        heroBg();
    }

    @Override
    public void asyncLoad() {
        // One effect instance serves every match; the match sequence re-adds and replays it each
        // time.
        effect=new SpineGroup("ch5/g087/anim/good01.atlas");
        // The bean must exist first: initSounds reads its cards and the GameBar below takes its
        // round count.
        initG087Bean();
        initSounds();

        gameBar = new GameBar(this, 0, g087Bean.getShowNum().size());
        bg = new BaseImage(g087Bean.getBgPath());
        bg.setSize(getWidth(), getHeight());
        // Added before any other actor so everything else draws over it.
        addActor(bg);
        wordImage = new BaseImage();
        Base.setPosInt(wordImage, getWidth() / 2, getHeight() * 3 / 4, Align.center);
        // Adds the first round's cards; wordImage and gameBar are added after them so they draw on
        // top.
        initCard();
        addActor(wordImage);
        addActor(gameBar);

    }

    @Override
    public void show() {
        super.show();
        playBgm(g087Bean.getBgmPath(), -1);
        // Adds a prompt actor given two points at the left and right quarters of the screen's
        // middle height, then plays the opening clip.
        addActor(new Prompt(true, "g087", Prompt.PromptType.dragClick, 1, new Vector2(getWidth() / 4, getHeight() / 2), new Vector2(getWidth() * 3 / 4, getHeight() / 2), null));
        new BaseMusic(this, "ch5/g087/sound/lvo_ch5_begin.mp3").play(false);

    }

    /**
     * Fills the level with fixed data: four word cards, a caption image per word, and three rounds
     * of grid, spacing and scale.
     */
    private void initG087Bean() {
        g087Bean = new G087Bean();
        g087Bean.setBgPath("ch5/g087/img/rgb565_bg.png");
        g087Bean.setBgmPath("ch5/g087/sound/l00en001_bgm.mp3");

        Map<String,String> namePath=new HashMap<>();
        namePath.put("cat","ch5/g087/img/rgb4444_cat2.png");
        namePath.put("dog","ch5/g087/img/rgb4444_dog2.png");
        namePath.put("duck","ch5/g087/img/rgb4444_duck2.png");
        namePath.put("pig","ch5/g087/img/rgb4444_pig2.png");

        g087Bean.setNamePath(namePath);

        List<CardBean> cardBeans = new ArrayList<>();

        CardBean card1 = new CardBean();
        card1.setWord("cat");
        card1.setPicPath("ch5/g087/img/rgb4444_cat.png");
        card1.setWordPath("ch5/g087/img/rgb4444_sh_cat.png");
        card1.setSpinePath("ch5/g087/anim/mao.atlas");
        card1.setSoundPath("ch5/g087/sound/svo_cat.mp3");

        CardBean card2 = new CardBean();
        card2.setWord("dog");
        card2.setPicPath("ch5/g087/img/rgb4444_dog.png");
        card2.setWordPath("ch5/g087/img/rgb4444_sh_dog.png");
        card2.setSpinePath("ch5/g087/anim/dog.atlas");
        card2.setSoundPath("ch5/g087/sound/svo_dog.mp3");

        CardBean card3 = new CardBean();
        card3.setWord("duck");
        card3.setPicPath("ch5/g087/img/rgb4444_duck.png");
        card3.setWordPath("ch5/g087/img/rgb4444_sh_duck.png");
        card3.setSpinePath("ch5/g087/anim/ya.atlas");
        card3.setSoundPath("ch5/g087/sound/svo_duck.mp3");

        CardBean card4 = new CardBean();
        card4.setWord("pig");
        card4.setPicPath("ch5/g087/img/rgb4444_pig.png");
        card4.setWordPath("ch5/g087/img/rgb4444_sh_pig.png");
        card4.setSpinePath("ch5/g087/anim/pig.atlas");
        card4.setSoundPath("ch5/g087/sound/svo_pig.mp3");
        // List order is dog, duck, pig, cat; a one-pair round takes the entry at round minus one,
        // so round 1 uses dog, and larger rounds take entries from the start.
        cardBeans.add(card2);
        cardBeans.add(card3);
        cardBeans.add(card4);
        cardBeans.add(card1);

        // The product of each point's two values gives grids of 2, 4 and 8 cells, that is 1, 2 and
        // 4 pairs; the 8-cell round uses all four cards.
        Map<Integer, Point> showNum = new HashMap<>();

        showNum.put(1, new Point(1, 2));
        showNum.put(2, new Point(2, 2));
        showNum.put(3, new Point(2, 4));

        g087Bean.setShowNum(showNum);


        Map<Integer, Point> showPos = new HashMap<>();

        // Spacing in pixels per round: x between columns, y between rows.
        showPos.put(1, new Point(69f, 0f));
        showPos.put(2, new Point(142f, 19f));
        showPos.put(3, new Point(27f, 14f));

        g087Bean.setShowPos(showPos);

        Map<Integer, Point> cardScales = new HashMap<>();
        cardScales.put(1, new Point(1f, 1f));
        cardScales.put(2, new Point(0.68f, 0.68f));
        cardScales.put(3, new Point(0.54f, 0.54f));

        g087Bean.setScales(cardScales);

        g087Bean.setCards(cardBeans);

        // Read on a mismatch, where the first tapped card's word picks the key passed to setWrong.
        wrongMap.put("cat", "en_wrd002");
        wrongMap.put("dog", "en_wrd001");
        wrongMap.put("duck", "en_wrd003");
        wrongMap.put("pig", "en_wrd004");
    }

    /**
     * Each voice clip is registered under its word, so a matched card's name plays its clip
     * directly.
     */
    private void initSounds() {
        sounds = new BaseSound(this, 1);
        for (CardBean cardBean:g087Bean.getCards()){
            sounds.add(cardBean.getWord(),cardBean.getSoundPath(),1);
        }
        sounds.add("fail", "ch5/g087/sound/l00en001_sfx_fail.mp3", 1);
        sounds.add("click", "ch5/g087/sound/l00en001_sfx_click.mp3", 1);
        sounds.add("in", "ch5/g087/sound/l00en001_sfx_ch2_2in1.mp3", 1);
        sounds.add("right", "ch5/g087/sound/l00en001_sfx_right.mp3", 1);
        sounds.add("undo", "ch5/g087/sound/l00en001_sfx_ch2_undo.mp3", 1);
    }

    /**
     * Its initializer runs at construction, so the map exists before asyncLoad fills it.
     */
    private Map<String, String> wrongMap = new HashMap<>();

    /**
     * 流程 1、初始化Card信息 2、根据上面的信息生成所有的card，并随机 3、绑定监听事件 4、点击Card时，处理相应的逻辑 5、当点击单数次时加入第一个Card，当点击双数次时加入第二个Card 6、第二次点击时如果第一次和第二次的word相同则相应的card移到中央后消失，否则，抖动
     */

    private void initCard() {
        // All three lookups use the current showIndex, so each round number must have an entry in
        // all three maps.
        Point grid = g087Bean.getShowNum().get(showIndex);
        Point gap = g087Bean.getShowPos().get(showIndex);
        Point scale = g087Bean.getScales().get(showIndex);
        line = grid.getLine();
        column = grid.getColumn();
        // Drops the previous round's cards from the list; their actors leave the stage through
        // their own removeActor actions.
        cards.clear();
        // A one-pair round takes a single bean by round number and skips the shuffle, so the
        // picture card is laid out before the word card.
        if (line * column / 2 == 1) {

            CardBean cardBean = g087Bean.getCards().get(showIndex - 1);
            Card card1 = new Card(cardBean.getPicPath(), scale.getX());
            card1.setName(cardBean.getWord());
            card1.setSpinePath(cardBean.getSpinePath());
            Card card2 = new Card(cardBean.getWordPath(), scale.getX());
            card2.setName(cardBean.getWord());
            card2.setSpinePath(cardBean.getSpinePath());
            card1.addListener(new CardListener());
            card2.addListener(new CardListener());
            cards.add(card1);
            cards.add(card2);
        } else {
            // Each pair is one bean's picture card and word card, both named with the bean's word,
            // which is how touchUp detects a match; a 2×2 grid takes dog and duck, making four
            // cards.
            for (int i = 0; i < line * column / 2; i++) {
                CardBean cardBean = g087Bean.getCards().get(i);
                Card card1 = new Card(cardBean.getPicPath(), scale.getX());
                card1.setName(cardBean.getWord());
                card1.setSpinePath(cardBean.getSpinePath());
                Card card2 = new Card(cardBean.getWordPath(), scale.getX());
                card2.setName(cardBean.getWord());
                card2.setSpinePath(cardBean.getSpinePath());
                card1.addListener(new CardListener());
                card2.addListener(new CardListener());
                cards.add(card1);
                cards.add(card2);

            }
            Collections.shuffle(cards);
        }
        // Advanced here so the next call lays out the next round.
        showIndex++;
        for (int i = 0; i < line; i++)
            for (int j = 0; j < column; j++) {
                // Cards fill the grid row by row; line * column must be even so the list holds one
                // card per cell.
                Card card = cards.get(column * i + j);
                card.setOrigin(Align.center);
                card.setScale(scale.getX(), scale.getY());
                // Centres the grid horizontally, with each step being the gap plus the scaled card
                // width. E.g. 2 columns, gap 142, scale 0.68, card width w: x = W/2 ∓ (71 +
                // 0.34w).
                float x = getWidth() / 2 - (column - 1) * (gap.getX() / 2 + card.getWidth() * scale.getX() / 2) + j * (gap.getX() + card.getWidth() * scale.getX());
                // Same centring vertically, using the x scale for the height too, then shifted 60
                // pixels down.
                float y = getHeight() / 2 - (line - 1) * (gap.getY() / 2 + card.getHeight() * scale.getX() / 2) + i * (gap.getY() + card.getHeight() * scale.getX()) - 60;
                Base.setPosInt(card, x, y, Align.center);
                // Starts transparent and at scale 0, then fades in and grows to the round's scale
                // over 0.5 s.
                card.setColor(1, 1, 1, 0);
                card.addAction(sequence(scaleTo(0f, 0f), alpha(0f), parallel(alpha(1f, 0.5f), scaleTo(scale.getX(), scale.getY(), 0.5f))));
                addActor(card);
            }
    }

    /**
     * Makes a full-screen dimming layer: a 1×1 texture of black at 45% alpha, stretched by scaling
     * it to the stage's width and height.
     */
    private void heroBg() {
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(new Color(0, 0, 0, 0.45f));
        pm.fill();
        heroBg = new BaseImage(new Texture(pm));
        // The texture holds its own uploaded copy of the pixels, so the pixmap can be freed at
        // once.
        pm.dispose();
        heroBg.setScale(getWidth(), getHeight());
    }

    class CardListener extends InputListener {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Card card = (Card) event.getListenerActor();
            // Returning true is what makes scene2d deliver touchUp here; only the first two
            // pointers and cards still touchable are accepted.
            return pointer < 2 && card.getTouchable() == Touchable.enabled;

        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            final Card card = (Card) event.getListenerActor();
            // tapCount alternates 0/1. The first tap marks and enlarges the card, and the second tap
            // resolves the pair.
            if (tapCount == 0) {
                tapCount++;
                firstCard = card;
                card.setOrigin(Align.center);
                // Enlarges the card by 10% to mark the selection.
                card.setScale(card.getScaleX() * 1.1f, card.getScaleY() * 1.1f);
                sounds.play("click", false);

            } else {
                tapCount = 0;
                // Both cards return to base scale before the outcome, undoing the first card's
                // enlargement.
                firstCard.reset();
                card.reset();
                // Tapping the selected card again just deselects it.
                if (firstCard.equals(card)) {
                    sounds.play("undo", false);
                } else {
                    // A bean's picture and word cards share a name, so equal names mean a correct
                    // pair.
                    if (firstCard.getName().equals(card.getName())) {
                        sounds.play("click", false);
                        // Blocks all taps until the delayed match sequence re-enables them.
                        for (Card cc : cards) {
                            cc.setTouchable(Touchable.disabled);
                        }
                        card.setOrigin(Align.center);
                        firstCard.setOrigin(Align.center);
                        firstCard.toFront();
                        card.toFront();
                        float scale=1;
                        // The dog and pig animations are drawn at 1.5 times scale, the others at
                        // 1.
                        if (card.getName().equals("dog")||card.getName().equals("pig")){
                            scale=1.5f;
                        }
                        final SpineGroup hero=new SpineGroup(card.getSpinePath(),scale);
                        hero.setSizeToSpine();
                        Base.setPosInt(hero, getWidth() / 2, getHeight() / 2-20, Align.center);

                        //移除第一个点击的和第二个点击的卡片
                        firstCard.addAction(sequence(
                                parallel(rotateTo(8f, 0.5f),
                                        moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.5f)),
                                sequence(repeat(3, sequence(rotateTo(-2, 0.05f), rotateTo(2, 0.05f))), rotateTo(0)),

                                removeActor()
                        ));
                        // Like the first card, it tilts, moves to the centre and wobbles, but it
                        // also plays the shared effect there and waits 0.5 s before removal.
                        card.addAction(sequence(
                                parallel(rotateTo(-8f, 0.5f),
                                        moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.5f)),
                                sequence(repeat(3, sequence(rotateTo(-2, 0.05f), rotateTo(2, 0.05f))), rotateTo(0)),

                                run(new Runnable() {
                                    @Override
                                    public void run() {
                                        effect.setPosition(getWidth()/2,getHeight()/2);
                                        effect.playAnim("idle",false);
                                        addActor(effect);
                                    }
                                }),
                                delay(0.5f),
                                removeActor()
                        ));
                        // Runs 1.5 s after the match: plays the word clip and success sound, dims
                        // the screen, and shows the animation and the word's caption.
                        addAction(delay(1.5f,run(new Runnable() {
                            @Override
                            public void run() {
                                sounds.play(card.getName(), false);
                                sounds.play("right", false);
                                hero.toFront();
                                hero.playAnim("happy",false);
                                addActor(heroBg);
                                addActor(hero);
                                wordImage.setDrawable(g087Bean.getNamePath().get(card.getName()));
                                wordImage.addAction(moveToAligned(getWidth() / 2, getHeight() *3/ 4, Align.center));
                                wordImage.setVisible(true);
                                wordImage.toFront();

                                hero.addAction(sequence(
                                        delay(2f,com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Checked about 3.5 s after the tap; successNum was
                                                // already incremented at tap time, so it counts this
                                                // pair. In a 2×2 round the second match makes it 2,
                                                // equal to 2 pairs, so the round ends.
                                                if (successNum == line * column / 2) {
                                                    successNum = 0;
                                                    successGroupNum++;
                                                    gameBar.addTimes(true);
                                                    // If rounds remain, initCard builds the next grid;
                                                    // otherwise the level finishes.
                                                    if (successGroupNum < g087Bean.getShowNum().size()) {
                                                        sounds.play("in", false);
                                                        initCard();
                                                    } else {
                                                        allSuccess();
                                                    }
                                                }
                                                // Runs after any initCard call, so it enables the
                                                // new round's cards as well as the current ones.
                                                for (Card cc : cards) {
                                                    cc.setTouchable(Touchable.enabled);
                                                }
                                                wordImage.setVisible(false);

                                                // heroBg was added to the stage root, so it is
                                                // removed from there; the animation removes itself
                                                // in the next action.
                                                getRoot().removeActor(heroBg);
                                            }
                                        })),
                                        removeActor()
                                ));

                            }
                        })));




                        // Counted at tap time, before the delayed check reads it.
                        successNum++;
                    } else {
                        sounds.play("fail", false);
                        wrongTimes++;
                        // The key comes from the first tapped card's word.
                        setWrong(wrongMap.get(firstCard.getName()));
                        firstCard.shake();
                        card.shake();
                    }
                }
            }
        }

    }

    /**
     * Mismatches across the whole level; each costs 5 points in getScore.
     */
    private int wrongTimes = 0;

    private void allSuccess() {
        // Waits 1.5 s on the background actor, then runs the runnable from getOnFinish.
        bg.addAction(delay(1.5f, run(getOnFinish())));
    }

    public int getScore() {
        // 33 per cleared round minus 5 per mismatch plus 1, never below 0. Three rounds with no
        // errors give 100; with 2 errors, 99 - 10 + 1 = 90.
        return successGroupNum * 33 - wrongTimes * 5 + 1 > 0 ? successGroupNum * 33 - wrongTimes * 5 + 1 : 0;
    }

}
