/*
 * Defines string constants that name asset files by relative, forward-slash paths, grouped in
 * nested classes whose names mostly repeat the folders in each path. A caller writes a qualified
 * name such as Rl00en001.ch3.g085.img.BG_PNG instead of typing the path as a literal. There are no
 * methods and no instance state. Every field is a static final String initialized with a literal,
 * so each is a compile-time constant that the compiler copies into every class that reads it. A
 * changed value therefore reaches a caller only after that caller is recompiled as well.
 */
package com.elrotro.R;

/**
 * Acts only as a namespace and holds no state. Its nested classes are inner, not static, classes,
 * yet their fields are reached through the type names alone because each field is static. Before
 * Java 16 an inner class may declare a static field only if it is a constant variable. Every new
 * entry must therefore stay a static final String initialized with a constant expression; a method
 * call or a non-final value in the initializer would fail to compile on those versions.
 */
public class Rl00en001 {
    // file
    public static final String	SYSTEMCONFIGURATION_JSON = "SystemConfiguration.json";

    // class
    public class claz {
        /**
         * Class nesting claz.splash matches the first two path segments exactly. Paths under claz
         * carry no rgb4444_ or rgb565_ prefix, unlike most image paths in the chapter groups
         * below.
         */
        public class splash {
            public static final String SPLASH_JPG 		= "claz/splash/splash.jpg";
            /**
             * This is a separate file from the claz.mainStage.sound entry, so the constant name is
             * the only way to tell the two apart.
             */
            public static final String BGM_LESSON_TITLE_MP3	= "claz/splash/bgm_lesson_title.mp3";
        }

        /**
         * The folder segment is mainStage with a capital S, as in the class name. A path must
         * match the stored file name character for character wherever names are compared
         * case-sensitively.
         */
        public class mainStage {
            public class sound {
                public static final String BGM_MENU_MP3 = "claz/mainStage/sound/bgm_menu.mp3";
            }
            public class image {
                /**
                 * Sits directly under image/, with no prefix in the file name. The constant name
                 * therefore matches the file name uppercased.
                 */
                public static final String BG_PNG				= "claz/mainStage/image/bg.png";
            }
            /**
             * Each numbered subclass ch1 to ch6 holds exactly one triple of .png, .atlas and .json
             * files. The three share a base name inside a folder named after that subclass, so
             * renaming one file means updating its two siblings too.
             */
            public class anim {
                /**
                 * Within claz.mainStage.anim the simple name ch1 refers to this nested class and
                 * hides the top-level Rl00en001.ch1. Code elsewhere should qualify fully:
                 * Rl00en001.claz.mainStage.anim.ch1.FANGDAJING_PNG and
                 * Rl00en001.ch1.splash.LEARN_WORDS_PNG name different folders.
                 */
                public class ch1 {
                    public static final String FANGDAJING_PNG		= "claz/mainStage/anim/ch1/fangdajing.png";
                    public static final String FANGDAJING_ATLAS		= "claz/mainStage/anim/ch1/fangdajing.atlas";
                    public static final String FANGDAJING_JSON		= "claz/mainStage/anim/ch1/fangdajing.json";
                }
                /**
                 * Same layout as ch1 above, with base name tuban under claz/mainStage/anim/ch2/.
                 * Here too the simple name hides the top-level Rl00en001.ch2.
                 */
                public class ch2 {
                    public static final String TUBAN_PNG			= "claz/mainStage/anim/ch2/tuban.png";
                    public static final String TUBAN_ATLAS			= "claz/mainStage/anim/ch2/tuban.atlas";
                    public static final String TUBAN_JSON			= "claz/mainStage/anim/ch2/tuban.json";
                }
                public class ch3 {
                    public static final String SHETOU_PNG			= "claz/mainStage/anim/ch3/shetou.png";
                    public static final String SHETOU_ATLAS			= "claz/mainStage/anim/ch3/shetou.atlas";
                    public static final String SHETOU_JSON			= "claz/mainStage/anim/ch3/shetou.json";
                }
                public class ch4 {
                    public static final String MAITIAN_PNG			= "claz/mainStage/anim/ch4/maitian.png";
                    public static final String MAITIAN_ATLAS		= "claz/mainStage/anim/ch4/maitian.atlas";
                    public static final String MAITIAN_JSON			= "claz/mainStage/anim/ch4/maitian.json";
                }
                /**
                 * The class names ch5 and ch6 here also hide the top-level chapter classes of the
                 * same names inside claz.mainStage.anim.
                 */
                public class ch5 {
                    public static final String TAIDENG_PNG			= "claz/mainStage/anim/ch5/taideng.png";
                    public static final String TAIDENG_ATLAS		= "claz/mainStage/anim/ch5/taideng.atlas";
                    public static final String TAIDENG_JSON			= "claz/mainStage/anim/ch5/taideng.json";
                }
                public class ch6 {
                    public static final String DIANSHI_PNG			= "claz/mainStage/anim/ch6/dianshi.png";
                    public static final String DIANSHI_ATLAS		= "claz/mainStage/anim/ch6/dianshi.atlas";
                    public static final String DIANSHI_JSON			= "claz/mainStage/anim/ch6/dianshi.json";
                }
            }
        }
    }

    // ch1-ch6
    public class ch1 {
        // splash
        public class splash {
            /**
             * Every splash group in ch1 to ch6 follows one pattern: a png, atlas and json triple
             * with a common base name, plus one mp3. The mp3 takes that base name with an svo_
             * prefix, e.g. learn_words.* with svo_learn_words.mp3.
             */
            public static final String	LEARN_WORDS_PNG 	= "ch1/splash/learn_words.png";
            public static final String	LEARN_WORDS_ATLAS 	= "ch1/splash/learn_words.atlas";
            public static final String	LEARN_WORDS_JSON	= "ch1/splash/learn_words.json";
            // sound
            public static final String	SVO_LEARN_WORDS_MP3 = "ch1/splash/svo_learn_words.mp3";
        }
    }
    /**
     * Unlike ch1, this chapter adds a game group, g083, next to its splash. Its sound, img and
     * anim subclasses mirror the sound/, img/ and anim/ folders.
     */
    public class ch2 {
        public class splash {
            // image
            public static final String	MATCH_PNG 		= "ch2/splash/match.png";
            public static final String	MATCH_ATLAS		= "ch2/splash/match.atlas";
            public static final String	MATCH_JSON		= "ch2/splash/match.json";
            // sound
            public static final String	SVO_MATCH_MP3 	= "ch2/splash/svo_match.mp3";
        }

        public class g083 {
            public class sound {
                /**
                 * Every file in this group sits flat in ch2/g083/sound/, and each constant name is
                 * its file name uppercased.
                 */
                public static final String BGM_CH2_MP3	= "ch2/g083/sound/bgm_ch2.mp3";
                public static final String LVO_BEGIN_MP3	= "ch2/g083/sound/lvo_begin.mp3";
                public static final String LVO_END_MP3		= "ch2/g083/sound/lvo_end.mp3";
                /**
                 * Each of cat, dog, duck and pig appears twice in this group, once with svo_ and
                 * once with sfx_ (below). These are separate files, so pick the constant by its
                 * prefix.
                 */
                public static final String SVO_CAT_MP3		= "ch2/g083/sound/svo_cat.mp3";
                public static final String SVO_DOG_MP3		= "ch2/g083/sound/svo_dog.mp3";
                public static final String SVO_DUCK_MP3	= "ch2/g083/sound/svo_duck.mp3";
                public static final String SVO_PIG_MP3		= "ch2/g083/sound/svo_pig.mp3";
                public static final String SFX_TOUCH_MP3	= "ch2/g083/sound/sfx_touch.mp3";
                public static final String SFX_RIGHT_MP3	= "ch2/g083/sound/sfx_right.mp3";
                public static final String SFX_WRONG_MP3	= "ch2/g083/sound/sfx_wrong.mp3";
                public static final String SFX_CAT_MP3		= "ch2/g083/sound/sfx_cat.mp3";
                public static final String SFX_DOG_MP3		= "ch2/g083/sound/sfx_dog.mp3";
                public static final String SFX_DUCK_MP3	= "ch2/g083/sound/sfx_duck.mp3";
                public static final String SFX_PIG_MP3		= "ch2/g083/sound/sfx_pig.mp3";
            }
            public class img {
                /**
                 * In this group the constant names drop the rgb4444_ or rgb565_ prefix that each
                 * stored file name carries. A path cannot be rebuilt from the field name alone, so
                 * copy the literal when adding entries.
                 */
                public static final String BANK_PNG		= "ch2/g083/img/rgb4444_bank.png";
                /**
                 * Only the background uses rgb565_ here; the rest use rgb4444_. The same split
                 * holds in the img groups of ch3.g084, ch3.g085, ch5.g087 and ch5.g088.
                 */
                public static final String BG_PNG		= "ch2/g083/img/rgb565_bg.png";
                public static final String CAT_PNG		= "ch2/g083/img/rgb4444_cat.png";
                public static final String DESK_PNG		= "ch2/g083/img/rgb4444_desk.png";
                /**
                 * Has the same simple name as anim.DOG_PNG below but points to a different file.
                 * Importing both classes' members on demand makes DOG_PNG ambiguous, so write
                 * img.DOG_PNG or anim.DOG_PNG.
                 */
                public static final String DOG_PNG		= "ch2/g083/img/rgb4444_dog.png";
                public static final String DUCK_PNG		= "ch2/g083/img/rgb4444_duck.png";
                public static final String PIG_HOME_PNG	= "ch2/g083/img/rgb4444_pig_home.png";
                public static final String PIG_PNG		= "ch2/g083/img/rgb4444_pig.png";
                public static final String SOFA_PNG		= "ch2/g083/img/rgb4444_sofa.png";
                public static final String TABLE_PNG	= "ch2/g083/img/rgb4444_table.png";
                public static final String TV_PNG		= "ch2/g083/img/rgb4444_tv.png";
            }
            public class anim {
                /**
                 * This group holds five triples: click, mao, dog, pig and ya, each a .png, .atlas
                 * and .json with one base name.
                 */
                public static final String CLICK_PNG 	= "ch2/g083/anim/click.png";
                public static final String CLICK_ATLAS 	= "ch2/g083/anim/click.atlas";
                public static final String CLICK_JSON 	= "ch2/g083/anim/click.json";

                /**
                 * MAO, DOG, PIG and YA triples also appear in ch3.g084.anim and ch5.g087.anim, and
                 * MAO and DOG appear in ch4.g086.anim. Each points into its own group folder, so
                 * the constants are not interchangeable even where the names match.
                 */
                public static final String MAO_PNG 		= "ch2/g083/anim/mao.png";
                public static final String MAO_ATLAS 	= "ch2/g083/anim/mao.atlas";
                public static final String MAO_JSON 	= "ch2/g083/anim/mao.json";

                public static final String DOG_PNG 		= "ch2/g083/anim/dog.png";
                public static final String DOG_ATLAS 	= "ch2/g083/anim/dog.atlas";
                public static final String DOG_JSON 	= "ch2/g083/anim/dog.json";

                public static final String PIG_PNG 		= "ch2/g083/anim/pig.png";
                public static final String PIG_ATLAS 	= "ch2/g083/anim/pig.atlas";
                public static final String PIG_JSON 	= "ch2/g083/anim/pig.json";

                public static final String YA_PNG 		= "ch2/g083/anim/ya.png";
                public static final String YA_ATLAS 	= "ch2/g083/anim/ya.atlas";
                public static final String YA_JSON 		= "ch2/g083/anim/ya.json";
            }
        }
    }

    /**
     * Besides its splash, this chapter holds two game groups, g084 and g085.
     */
    public class ch3 {
        public class splash {
            // image
            public static final String	SAY_AND_DO_PNG 		= "ch3/splash/say_and_do.png";
            public static final String	SAY_AND_DO_ATLAS 	= "ch3/splash/say_and_do.atlas";
            public static final String	SAY_AND_DO_JSON 	= "ch3/splash/say_and_do.json";
            // sound
            public static final String	SVO_SAY_AND_DO_MP3 	= "ch3/splash/svo_say_and_do.mp3";
        }

        public class g084 {
            public class sound {
                /**
                 * The begin files are numbered 1 and 2 in this group, while other groups use a
                 * single unnumbered LVO_BEGIN_MP3.
                 */
                public static final String LVO_BEGIN1_MP3	= "ch3/g084/sound/lvo_begin1.mp3";
                public static final String LVO_BEGIN2_MP3	= "ch3/g084/sound/lvo_begin2.mp3";

                public static final String BGM_WANSHANG_MP3	= "ch3/g084/sound/bgm_wanshang.mp3";

                /**
                 * Names join "its" and the animal with no separator (svo_itscat.mp3). The ch5.g089
                 * group instead uses lvo_its_a_cat_s.mp3, so no path pattern carries across
                 * groups.
                 */
                public static final String SVO_ITSCAT_MP3						= "ch3/g084/sound/svo_itscat.mp3";
                public static final String SVO_ITSDOG_MP3						= "ch3/g084/sound/svo_itsdog.mp3";
                public static final String SVO_ITSDUCK_MP3						= "ch3/g084/sound/svo_itsduck.mp3";
                public static final String SVO_ITSPIG_MP3						= "ch3/g084/sound/svo_itspig.mp3";

                public static final String SFX_WANSHANGZHENGQUE_MP3				= "ch3/g084/sound/sfx_wanshangzhengque.mp3";
                public static final String SFX_ZIKACHUXIAN_MP3					= "ch3/g084/sound/sfx_zikachuxian.mp3";
            }
            public class img {
                public static final String	BG_PNG		= "ch3/g084/img/rgb565_bg.png";

                /**
                 * Each animal has its own bank image here, while ch2.g083 and ch3.g085 each
                 * declare a single BANK_PNG.
                 */
                public static final String	BANK_CAT_PNG	= "ch3/g084/img/rgb4444_bank_cat.png";
                public static final String	BANK_DOG_PNG	= "ch3/g084/img/rgb4444_bank_dog.png";
                public static final String	BANK_DUCK_PNG	= "ch3/g084/img/rgb4444_bank_duck.png";
                public static final String	BANK_PIG_PNG	= "ch3/g084/img/rgb4444_bank_pig.png";
            }
            public class anim {
                /**
                 * This group holds six triples: mao, dog, pig, ya, yingyu42a and yingyu42aa.
                 */
                public static final String MAO_PNG 				= "ch3/g084/anim/mao.png";
                public static final String MAO_ATLAS 			= "ch3/g084/anim/mao.atlas";
                public static final String MAO_JSON 			= "ch3/g084/anim/mao.json";

                public static final String DOG_PNG 				= "ch3/g084/anim/dog.png";
                public static final String DOG_ATLAS 			= "ch3/g084/anim/dog.atlas";
                public static final String DOG_JSON 			= "ch3/g084/anim/dog.json";

                public static final String PIG_PNG 				= "ch3/g084/anim/pig.png";
                public static final String PIG_ATLAS 			= "ch3/g084/anim/pig.atlas";
                public static final String PIG_JSON 			= "ch3/g084/anim/pig.json";

                public static final String YA_PNG 				= "ch3/g084/anim/ya.png";
                public static final String YA_ATLAS 			= "ch3/g084/anim/ya.atlas";
                public static final String YA_JSON 				= "ch3/g084/anim/ya.json";

                public static final String YINGYU42A_PNG 		= "ch3/g084/anim/yingyu42a.png";
                public static final String YINGYU42A_ATLAS 		= "ch3/g084/anim/yingyu42a.atlas";
                public static final String YINGYU42A_JSON 		= "ch3/g084/anim/yingyu42a.json";

                /**
                 * The base name yingyu42aa differs from yingyu42a above by one letter. A slip
                 * between them in a literal still compiles and silently points at the other
                 * triple.
                 */
                public static final String YINGYU42AA_PNG 		= "ch3/g084/anim/yingyu42aa.png";
                public static final String YINGYU42AA_ATLAS 	= "ch3/g084/anim/yingyu42aa.atlas";
                public static final String YINGYU42AA_JSON 		= "ch3/g084/anim/yingyu42aa.json";
            }
        }

        public class g085 {
            public class sound {
                /**
                 * The lvo_ files in this group carry an l00en001_ prefix that the constant names
                 * drop, while the bgm_ and sfx_ files below do not. Check the literal before
                 * assuming a file name.
                 */
                public static final String LVO_BEGIN_MP3	= "ch3/g085/sound/l00en001_lvo_begin.mp3";
                public static final String LVO_END_MP3		= "ch3/g085/sound/l00en001_lvo_end.mp3";
                public static final String LVO_PROMPT_MP3	= "ch3/g085/sound/l00en001_lvo_prompt.mp3";

                public static final String BGM_CH1_GAME_MP3	= "ch3/g085/sound/bgm_ch1_game.mp3";

                /**
                 * These four use the lvo_ prefix. Similar a-prefixed animal files in ch5.g088 use
                 * svo_ instead and live in a different folder, so they are separate files.
                 */
                public static final String LVO_ACAT_MP3		= "ch3/g085/sound/l00en001_lvo_acat.mp3";
                public static final String LVO_ADOG_MP3		= "ch3/g085/sound/l00en001_lvo_adog.mp3";
                public static final String LVO_ADUCK_MP3	= "ch3/g085/sound/l00en001_lvo_aduck.mp3";
                public static final String LVO_APIG_MP3		= "ch3/g085/sound/l00en001_lvo_apig.mp3";

                public static final String SFX_TOUCH_MP3						= "ch3/g085/sound/sfx_touch.mp3";
                public static final String SFX_WRONG1_MP3						= "ch3/g085/sound/sfx_wrong1.mp3";
                public static final String SFX_BAITIAN_ZHENGQUE_MP3				= "ch3/g085/sound/sfx_baitian_zhengque.mp3";
                public static final String SFX_DEDAORUCHANGQUAN_HUANHU_MP3		= "ch3/g085/sound/sfx_dedaoruchangquan_huanhu.mp3";
                public static final String SFX_GONGJIJIAO_MP3					= "ch3/g085/sound/sfx_gongjijiao.mp3";
                public static final String SFX_PERFECT_MP3						= "ch3/g085/sound/sfx_perfect.mp3";
                public static final String SFX_RUCHANGQUAN_MP3					= "ch3/g085/sound/sfx_ruchangquan.mp3";
                public static final String SFX_SUCCESS_MP3						= "ch3/g085/sound/sfx_success.mp3";
            }
            public class img {
                public static final String	BG_PNG		= "ch3/g085/img/rgb565_bg.png";

                /**
                 * The bank and ticket images here use rgb4444_, and only BG_PNG above uses
                 * rgb565_.
                 */
                public static final String	BANK_PNG	= "ch3/g085/img/rgb4444_bank.png";
                public static final String	TICKET_PNG	= "ch3/g085/img/rgb4444_ticket.png";

                public static final String	CAT_PNG		= "ch3/g085/img/rgb4444_cat.png";
                public static final String	DOG_PNG		= "ch3/g085/img/rgb4444_dog.png";
                public static final String	DUCK_PNG	= "ch3/g085/img/rgb4444_duck.png";
                public static final String	PIG_PNG		= "ch3/g085/img/rgb4444_pig.png";

                /**
                 * The a_ variants are separate images from CAT_PNG to PIG_PNG above, and both sets
                 * share the ch3/g085/img/ folder.
                 */
                public static final String	A_CAT_PNG	= "ch3/g085/img/rgb4444_a_cat.png";
                public static final String	A_DOG_PNG	= "ch3/g085/img/rgb4444_a_dog.png";
                public static final String	A_DUCK_PNG	= "ch3/g085/img/rgb4444_a_duck.png";
                public static final String	A_PIG_PNG	= "ch3/g085/img/rgb4444_a_pig.png";
            }
            public class anim {
                /**
                 * The only animation triple in this group.
                 */
                public static final String COCK_PNG 			= "ch3/g085/anim/cock.png";
                public static final String COCK_ATLAS 			= "ch3/g085/anim/cock.atlas";
                public static final String COCK_JSON 			= "ch3/g085/anim/cock.json";
            }
        }
    }

    /**
     * Besides its splash, this chapter holds one game group, g086.
     */
    public class ch4 {
        public class splash {
            // image
            public static final String	TALK_AND_DO_PNG 	= "ch4/splash/talk_and_do.png";
            public static final String	TALK_AND_DO_ATLAS 	= "ch4/splash/talk_and_do.atlas";
            public static final String	TALK_AND_DO_JSON 	= "ch4/splash/talk_and_do.json";
            // sound
            public static final String	SVO_TALK_AND_DO_MP3 = "ch4/splash/svo_talk_and_do.mp3";
        }

        public class g086 {
            public class sound {
                public static final String LVO_BEGIN_MP3	= "ch4/g086/sound/lvo_begin.mp3";
                public static final String LVO_END_MP3		= "ch4/g086/sound/lvo_end.mp3";

                /**
                 * The group declares three sound constants in total, and none of them names an
                 * animal.
                 */
                public static final String BGM_CH4_MP3		= "ch4/g086/sound/bgm_ch4.mp3";
            }
            public class img {
                /**
                 * Four numbered balloons, then five numbered bg_ and five numbered fg_ layers
                 * below. The numbers live only in the names, and no array or lookup is declared
                 * here, so choosing one by index needs the caller's own mapping.
                 */
                public static final String	BALLOON1_PNG		= "ch4/g086/img/rgb4444_balloon1.png";
                public static final String	BALLOON2_PNG		= "ch4/g086/img/rgb4444_balloon2.png";
                public static final String	BALLOON3_PNG		= "ch4/g086/img/rgb4444_balloon3.png";
                public static final String	BALLOON4_PNG		= "ch4/g086/img/rgb4444_balloon4.png";

                /**
                 * Unlike the other game groups' backgrounds, these use the rgb4444_ prefix rather
                 * than rgb565_.
                 */
                public static final String	BG_1_PNG			= "ch4/g086/img/rgb4444_bg_1.png";
                public static final String	BG_2_PNG			= "ch4/g086/img/rgb4444_bg_2.png";
                public static final String	BG_3_PNG			= "ch4/g086/img/rgb4444_bg_3.png";
                public static final String	BG_4_PNG			= "ch4/g086/img/rgb4444_bg_4.png";
                public static final String	BG_5_PNG			= "ch4/g086/img/rgb4444_bg_5.png";

                public static final String	CLOUD_PNG			= "ch4/g086/img/rgb4444_cloud.png";

                public static final String	FG_1_PNG			= "ch4/g086/img/rgb4444_fg_1.png";
                public static final String	FG_2_PNG			= "ch4/g086/img/rgb4444_fg_2.png";
                public static final String	FG_3_PNG			= "ch4/g086/img/rgb4444_fg_3.png";
                public static final String	FG_4_PNG			= "ch4/g086/img/rgb4444_fg_4.png";
                public static final String	FG_5_PNG			= "ch4/g086/img/rgb4444_fg_5.png";

                public static final String	JIANTOU123_PNG		= "ch4/g086/img/rgb4444_jiantou123.png";
            }
            public class anim {
                /**
                 * This group holds nine triples: mao, dog, dog_4, pig_4, rabbit_4, ya2, butterfly,
                 * bg_f and bg_b.
                 */
                public static final String MAO_PNG 				= "ch4/g086/anim/mao.png";
                public static final String MAO_ATLAS 			= "ch4/g086/anim/mao.atlas";
                public static final String MAO_JSON 			= "ch4/g086/anim/mao.json";

                public static final String DOG_PNG 				= "ch4/g086/anim/dog.png";
                public static final String DOG_ATLAS 			= "ch4/g086/anim/dog.atlas";
                public static final String DOG_JSON 			= "ch4/g086/anim/dog.json";

                /**
                 * dog_4 sits beside plain dog with its own three files. Both sets resolve, so
                 * choose DOG_4_* or DOG_* deliberately.
                 */
                public static final String DOG_4_PNG 			= "ch4/g086/anim/dog_4.png";
                public static final String DOG_4_ATLAS 			= "ch4/g086/anim/dog_4.atlas";
                public static final String DOG_4_JSON 			= "ch4/g086/anim/dog_4.json";

                public static final String PIG_4_PNG 			= "ch4/g086/anim/pig_4.png";
                public static final String PIG_4_ATLAS 			= "ch4/g086/anim/pig_4.atlas";
                public static final String PIG_4_JSON 			= "ch4/g086/anim/pig_4.json";

                public static final String RABBIT_4_PNG 		= "ch4/g086/anim/rabbit_4.png";
                public static final String RABBIT_4_ATLAS 		= "ch4/g086/anim/rabbit_4.atlas";
                public static final String RABBIT_4_JSON 		= "ch4/g086/anim/rabbit_4.json";

                public static final String YA2_PNG 				= "ch4/g086/anim/ya2.png";
                public static final String YA2_ATLAS 			= "ch4/g086/anim/ya2.atlas";
                public static final String YA2_JSON 			= "ch4/g086/anim/ya2.json";

                public static final String BUTTERFLY_PNG 		= "ch4/g086/anim/butterfly.png";
                public static final String BUTTERFLY_ATLAS 		= "ch4/g086/anim/butterfly.atlas";
                public static final String BUTTERFLY_JSON 		= "ch4/g086/anim/butterfly.json";

                /**
                 * The bg_f and bg_b triples live in anim/, apart from the numbered bg_ and fg_
                 * images in img/, even though their base names start alike.
                 */
                public static final String BG_F_PNG 			= "ch4/g086/anim/bg_f.png";
                public static final String BG_F_ATLAS 			= "ch4/g086/anim/bg_f.atlas";
                public static final String BG_F_JSON 			= "ch4/g086/anim/bg_f.json";

                public static final String BG_B_PNG 			= "ch4/g086/anim/bg_b.png";
                public static final String BG_B_ATLAS 			= "ch4/g086/anim/bg_b.atlas";
                public static final String BG_B_JSON 			= "ch4/g086/anim/bg_b.json";
            }
        }
    }

    /**
     * Besides its splash, this chapter holds three game groups: g087, g088 and g089.
     */
    public class ch5 {
        public class splash {
            // image
            public static final String	REVIEW_PNG 		= "ch5/splash/review.png";
            public static final String	REVIEW_ATLAS 	= "ch5/splash/review.atlas";
            public static final String	REVIEW_JSON 	= "ch5/splash/review.json";
            // sound
            public static final String	SVO_REVIEW_MP3 	= "ch5/splash/svo_review.mp3";
        }

        public class g087 {
            public class sound {
                /**
                 * The file name includes ch5 here, unlike the plain lvo_begin.mp3 names in
                 * ch2.g083 and ch4.g086.
                 */
                public static final String LVO_CH5_BEGIN_MP3	= "ch5/g087/sound/lvo_ch5_begin.mp3";

                /**
                 * These svo_ files carry no l00en001_ prefix, while the sfx_ and bgm files below
                 * in this group do.
                 */
                public static final String SVO_CAT_MP3		= "ch5/g087/sound/svo_cat.mp3";
                public static final String SVO_DOG_MP3		= "ch5/g087/sound/svo_dog.mp3";
                public static final String SVO_PIG_MP3		= "ch5/g087/sound/svo_pig.mp3";
                public static final String SVO_DUCK_MP3		= "ch5/g087/sound/svo_duck.mp3";

                /**
                 * The constant names drop the l00en001_ part of the stored name, e.g.
                 * SFX_CH2_UNDO_MP3 is l00en001_sfx_ch2_undo.mp3.
                 */
                public static final String SFX_CH2_2IN1_MP3	= "ch5/g087/sound/l00en001_sfx_ch2_2in1.mp3";
                public static final String SFX_CH2_UNDO_MP3	= "ch5/g087/sound/l00en001_sfx_ch2_undo.mp3";
                public static final String SFX_CLICK_MP3	= "ch5/g087/sound/l00en001_sfx_click.mp3";
                public static final String SFX_FAIL_MP3		= "ch5/g087/sound/l00en001_sfx_fail.mp3";
                public static final String SFX_RIGHT_MP3	= "ch5/g087/sound/l00en001_sfx_right.mp3";

                public static final String BGM_MP3			= "ch5/g087/sound/l00en001_bgm.mp3";
            }
            public class img {
                public static final String	BG_PNG		= "ch5/g087/img/rgb565_bg.png";

                public static final String	CAT_PNG		= "ch5/g087/img/rgb4444_cat.png";
                /**
                 * Each animal has a plain image and a 2 image, plus an sh_ image below, for twelve
                 * animal images besides the background.
                 */
                public static final String	CAT2_PNG	= "ch5/g087/img/rgb4444_cat2.png";
                public static final String	DOG_PNG		= "ch5/g087/img/rgb4444_dog.png";
                public static final String	DOG2_PNG	= "ch5/g087/img/rgb4444_dog2.png";
                public static final String	DUCK_PNG	= "ch5/g087/img/rgb4444_duck.png";
                public static final String	DUCK2_PNG	= "ch5/g087/img/rgb4444_duck2.png";
                public static final String	PIG_PNG		= "ch5/g087/img/rgb4444_pig.png";
                public static final String	PIG2_PNG	= "ch5/g087/img/rgb4444_pig2.png";

                public static final String	SH_CAT_PNG	= "ch5/g087/img/rgb4444_sh_cat.png";
                public static final String	SH_DOG_PNG	= "ch5/g087/img/rgb4444_sh_dog.png";
                public static final String	SH_DUCK_PNG	= "ch5/g087/img/rgb4444_sh_duck.png";
                public static final String	SH_PIG_PNG	= "ch5/g087/img/rgb4444_sh_pig.png";
            }
            public class anim {
                public static final String MAO_PNG 				= "ch5/g087/anim/mao.png";
                public static final String MAO_ATLAS 			= "ch5/g087/anim/mao.atlas";
                public static final String MAO_JSON 			= "ch5/g087/anim/mao.json";

                public static final String DOG_PNG 				= "ch5/g087/anim/dog.png";
                public static final String DOG_ATLAS 			= "ch5/g087/anim/dog.atlas";
                public static final String DOG_JSON 			= "ch5/g087/anim/dog.json";

                public static final String PIG_PNG 				= "ch5/g087/anim/pig.png";
                public static final String PIG_ATLAS 			= "ch5/g087/anim/pig.atlas";
                public static final String PIG_JSON 			= "ch5/g087/anim/pig.json";

                public static final String YA_PNG 				= "ch5/g087/anim/ya.png";
                public static final String YA_ATLAS 			= "ch5/g087/anim/ya.atlas";
                public static final String YA_JSON 				= "ch5/g087/anim/ya.json";

                public static final String GOOD01_PNG 			= "ch5/g087/anim/good01.png";
                public static final String GOOD01_ATLAS 		= "ch5/g087/anim/good01.atlas";
                public static final String GOOD01_JSON 			= "ch5/g087/anim/good01.json";

                /**
                 * The RIGHT animation triple and sound.SFX_RIGHT_MP3 are separate files in
                 * separate folders of this group.
                 */
                public static final String RIGHT_PNG 			= "ch5/g087/anim/right.png";
                public static final String RIGHT_ATLAS 			= "ch5/g087/anim/right.atlas";
                public static final String RIGHT_JSON 			= "ch5/g087/anim/right.json";
            }
        }

        /**
         * This group holds eight animal voice files, four with an a prefix and four plain, all
         * stored with l00en001_svo_ in front.
         */
        public class g088 {
            public class sound {
                public static final String LVO_BEGIN_MP3	= "ch5/g088/sound/l00en001_lvo_begin.mp3";

                /**
                 * The CH1 in the name comes from the file name bgm_ch1.mp3, but the file lives
                 * under ch5/g088/ like the rest of this group.
                 */
                public static final String BGM_CH1_MP3		= "ch5/g088/sound/bgm_ch1.mp3";

                public static final String SVO_ACAT_MP3		= "ch5/g088/sound/l00en001_svo_acat.mp3";
                public static final String SVO_ADOG_MP3		= "ch5/g088/sound/l00en001_svo_adog.mp3";
                public static final String SVO_ADUCK_MP3	= "ch5/g088/sound/l00en001_svo_aduck.mp3";
                public static final String SVO_APIG_MP3		= "ch5/g088/sound/l00en001_svo_apig.mp3";
                public static final String SVO_CAT_MP3		= "ch5/g088/sound/l00en001_svo_cat.mp3";
                public static final String SVO_DOG_MP3		= "ch5/g088/sound/l00en001_svo_dog.mp3";
                public static final String SVO_DUCK_MP3		= "ch5/g088/sound/l00en001_svo_duck.mp3";
                public static final String SVO_PIG_MP3		= "ch5/g088/sound/l00en001_svo_pig.mp3";

                /**
                 * These sfx_ files carry no l00en001_ prefix, unlike the svo_ files above.
                 */
                public static final String SFX_TOUCH_MP3	= "ch5/g088/sound/sfx_touch.mp3";
                public static final String SFX_WRONG1_MP3	= "ch5/g088/sound/sfx_wrong1.mp3";
                public static final String SFX_QIQIU_BAO_MP3	= "ch5/g088/sound/sfx_qiqiu_bao.mp3";
                public static final String SFX_SHOUZHIDIANJI_MP3	= "ch5/g088/sound/sfx_shouzhidianji.mp3";
            }
            public class img {
                public static final String	BG_PNG 			= "ch5/g088/img/rgb565_bg.png";

                /**
                 * Each animal has a single _t image here, and the group holds four in all.
                 */
                public static final String	CAT_T_PNG 		= "ch5/g088/img/rgb4444_cat_t.png";
                public static final String	DOG_T_PNG 		= "ch5/g088/img/rgb4444_dog_t.png";
                public static final String	DUCK_T_PNG 		= "ch5/g088/img/rgb4444_duck_t.png";
                public static final String	PIG_T_PNG 		= "ch5/g088/img/rgb4444_pig_t.png";
            }
            public class anim {
                /**
                 * This group holds two triples, qiqiu and quanping, each with a .png, .atlas and
                 * .json.
                 */
                public static final String QIQIU_PNG 			= "ch5/g088/anim/qiqiu.png";
                public static final String QIQIU_ATLAS 			= "ch5/g088/anim/qiqiu.atlas";
                public static final String QIQIU_JSON 			= "ch5/g088/anim/qiqiu.json";

                public static final String QUANPING_PNG 		= "ch5/g088/anim/quanping.png";
                public static final String QUANPING_ATLAS 		= "ch5/g088/anim/quanping.atlas";
                public static final String QUANPING_JSON 		= "ch5/g088/anim/quanping.json";
            }
        }

        /**
         * Every animal file in this group ends in _w or _s. Sound has eight such files; img has
         * txt_ and img_ variants of each, sixteen images in all.
         */
        public class g089 {
            public class sound {
                /**
                 * Sound lists dog, cat, pig, duck, while img lists cat, dog, duck, pig. The order
                 * has no effect, because each entry is a separate named constant rather than an
                 * array slot.
                 */
                public static final String LVO_DOG_W_MP3		= "ch5/g089/sound/lvo_dog_w.mp3";
                public static final String LVO_CAT_W_MP3		= "ch5/g089/sound/lvo_cat_w.mp3";
                public static final String LVO_PIG_W_MP3		= "ch5/g089/sound/lvo_pig_w.mp3";
                public static final String LVO_DUCK_W_MP3		= "ch5/g089/sound/lvo_duck_w.mp3";

                public static final String LVO_ITS_A_DOG_S_MP3	= "ch5/g089/sound/lvo_its_a_dog_s.mp3";
                public static final String LVO_ITS_A_CAT_S_MP3	= "ch5/g089/sound/lvo_its_a_cat_s.mp3";
                public static final String LVO_ITS_A_PIG_S_MP3	= "ch5/g089/sound/lvo_its_a_pig_s.mp3";
                public static final String LVO_ITS_A_DUCK_S_MP3	= "ch5/g089/sound/lvo_its_a_duck_s.mp3";
            }
            public class img {
                /**
                 * The constant names drop only the rgb4444_ prefix. The rest of each file name,
                 * uppercased, gives the field name, e.g. TXT_CAT_W_PNG is rgb4444_txt_cat_w.png.
                 */
                public static final String	TXT_CAT_W_PNG 		= "ch5/g089/img/rgb4444_txt_cat_w.png";
                public static final String	TXT_DOG_W_PNG 		= "ch5/g089/img/rgb4444_txt_dog_w.png";
                public static final String	TXT_DUCK_W_PNG 		= "ch5/g089/img/rgb4444_txt_duck_w.png";
                public static final String	TXT_PIG_W_PNG 		= "ch5/g089/img/rgb4444_txt_pig_w.png";

                public static final String	IMG_CAT_W_PNG 		= "ch5/g089/img/rgb4444_img_cat_w.png";
                public static final String	IMG_DOG_W_PNG 		= "ch5/g089/img/rgb4444_img_dog_w.png";
                public static final String	IMG_DUCK_W_PNG 		= "ch5/g089/img/rgb4444_img_duck_w.png";
                public static final String	IMG_PIG_W_PNG 		= "ch5/g089/img/rgb4444_img_pig_w.png";

                public static final String	TXT_ITS_A_CAT_S_PNG 	= "ch5/g089/img/rgb4444_txt_its_a_cat_s.png";
                public static final String	TXT_ITS_A_DOG_S_PNG 	= "ch5/g089/img/rgb4444_txt_its_a_dog_s.png";
                public static final String	TXT_ITS_A_DUCK_S_PNG 	= "ch5/g089/img/rgb4444_txt_its_a_duck_s.png";
                public static final String	TXT_ITS_A_PIG_S_PNG 	= "ch5/g089/img/rgb4444_txt_its_a_pig_s.png";

                public static final String	IMG_ITS_A_CAT_S_PNG 	= "ch5/g089/img/rgb4444_img_its_a_cat_s.png";
                public static final String	IMG_ITS_A_DOG_S_PNG 	= "ch5/g089/img/rgb4444_img_its_a_dog_s.png";
                public static final String	IMG_ITS_A_DUCK_S_PNG 	= "ch5/g089/img/rgb4444_img_its_a_duck_s.png";
                public static final String	IMG_ITS_A_PIG_S_PNG 	= "ch5/g089/img/rgb4444_img_its_a_pig_s.png";
            }
            public class anim {
            }
        }
    }

    /**
     * This chapter has only a splash group, like ch1.
     */
    public class ch6 {
        public class splash {
            // image
            public static final String	LETS_SING_PNG 	= "ch6/splash/lets_sing.png";
            public static final String	LETS_SING_ATLAS = "ch6/splash/lets_sing.atlas";
            public static final String	LETS_SING_JSON 	= "ch6/splash/lets_sing.json";
            // sound
            public static final String	SVO_LETS_SING_MP3 = "ch6/splash/svo_lets_sing.mp3";
        }
    }

    // cover
    public class cover {
        /**
         * The stored name has an l00en001_ prefix that the constant name drops.
         */
        public static final String COVER_PNG = "cover/l00en001_cover.png";
    }

    // knapsack
    public class knapsack {
        /**
         * As with cover, the l00en001_ prefix in the file name does not appear in the constant
         * name.
         */
        public static final String BAG_PNG = "knapsack/l00en001_bag.png";
    }

    // video
    public class videos {
        /**
         * All videos sit flat in videos/ with an l00en001_ prefix, followed by the chapter and an
         * index. For example, CH4_2_MP4 is videos/l00en001_ch4_2.mp4, and ch4 alone has indexes 0
         * to 4.
         */
        public static final String CH1_0_MP4 = "videos/l00en001_ch1_0.mp4";
        public static final String CH2_0_MP4 = "videos/l00en001_ch2_0.mp4";
        public static final String CH4_0_MP4 = "videos/l00en001_ch4_0.mp4";
        public static final String CH4_1_MP4 = "videos/l00en001_ch4_1.mp4";
        public static final String CH4_2_MP4 = "videos/l00en001_ch4_2.mp4";
        public static final String CH4_3_MP4 = "videos/l00en001_ch4_3.mp4";
        public static final String CH4_4_MP4 = "videos/l00en001_ch4_4.mp4";
        public static final String CH6_0_MP4 = "videos/l00en001_ch6_0.mp4";
        /**
         * The only entry with an _en suffix. It is a separate file from CH1_0_MP4, so callers
         * choose between the two themselves.
         */
        public static final String CH1_0_EN_MP4 = "videos/l00en001_ch1_0_en.mp4";
    }
}
