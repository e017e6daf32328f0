package com.renralia.g.tokso;

/**
 * アプリのリソース管理クラス
 *
 */
public final class R {
    
    /**
     * アニメーションのリソース
     */
    public static final class anim {
    	/** ボタン演出End資源(大) */
        public static final int button_effect_end_large=0x7f040000;
        /** ボタン演出End資源(小) */
        public static final int button_effect_end_small=0x7f040001;
        /** ボタン演出Start資源(大) */
        public static final int button_effect_start_large=0x7f040002;
        /** ボタン演出Start資源(小) */
        public static final int button_effect_start_small=0x7f040003;
        /** フェードイン */
        public static final int fade_in=0x7f040004;
        /** フェードイン（ループ用） */
        public static final int fade_in_fast_loop=0x7f040005;
        /** フェードアウト */
        public static final int fade_out=0x7f040006;
        /** タップエフェクトアウト */
        public static final int tap_effect_fade_out=0x7f040007;
    }
    
    /**
     * 属性のリソース
     */
    public static final class attr {
    }
    
    /**
     * 色のリソース
     */
    public static final class color {
    	/** コンテンツカラー */
    	public static final int contents_color=0x7f070000;
    	/** 年表ヒロインカラー */
    	public static final int history_heroine_color=0x7f070001;
    }
    
    /**
     * ドローアブルのリソース
     */
    public static final class drawable {
    	/** 背景 */
        public static final int backcolor=0x7f020070;
        /** バーアラート */
        public static final int bar_attention=0x7f020000;
        /** バーヘルプ */
        public static final int bar_help=0x7f020001;
        /** バーFAQ */
        public static final int bar_help_faq=0x7f020002;
        /** バー名前 */
        public static final int bar_name=0x7f020003;
        /** バーシーン選択S1 */
        public static final int bar_scene_select_s1=0x7f020004;
        /** バーシーン選択S4 */
        public static final int bar_scene_select_s4=0x7f020005;
        /** バー全ストーリー一覧S1 */
        public static final int bar_select_s1=0x7f020006;
        /** バー設定 */
        public static final int bar_setting=0x7f020007;
        /** バーメール受け取り設定 */
        public static final int bar_setting_mail=0x7f020008;
        /** バーメール事前登録 */
        public static final int bar_setting_mailregist=0x7f020009;
        /** バー名前変更 */
        public static final int bar_setting_name=0x7f02000a;
        /** バーストーリー読む */
        public static final int bar_storyselect=0x7f02000b;
        /** バーサブストーリー */
        public static final int bar_storyselect_sub=0x7f02000c;
        /** 背景注意 */
        public static final int bg_attention_a=0x7f02000d;
        /** 背景章ポップ */
        public static final int bg_chapter_pop=0x7f02000e;
        /** 背景汎用 */
        public static final int bg_common_a=0x7f02000f;
        /** 背景FAQ */
        public static final int bg_help_faq=0x7f020010;
        /** ホームの背景 */
        public static final int bg_home=0x7f020011;
        /** お知らせ背景 */
        public static final int bg_home_news=0x7f020012;
        /** 背景ローディング */
        public static final int bg_loading=0x7f020013;
        /** 背景ローディング */
        public static final int bg_loading2=0x7f020014;
        /** 背景お知らせローディング */
        public static final int bg_loading_news=0x7f020015;
        /** 背景マップ */
        public static final int bg_map=0x7f020016;
        /** 背景名前変更 */
        public static final int bg_name=0x7f020017;
        /** 背景お知らせポップアップ */
        public static final int bg_popup_news=0x7f020018;
        /** 背景メール受け取り設定 */
        public static final int bg_setting_mail=0x7f020019;
        /** 背景メール事前登録 */
        public static final int bg_setting_mailregist=0x7f02001a;
        /** 背景登録完了 */
        public static final int bg_setting_name_complete=0x7f02001b;
        /** 背景タイトル */
        public static final int bg_title=0x7f02001c;
        /** ボタンアルバム */
        public static final int button_album=0x7f02001d;
        /** ボタンアルバムOFF */
        public static final int button_album_off=0x7f02001e;
        /** ボタン戻る */
        public static final int button_back=0x7f02001f;
        /** ボタン変更 */
        public static final int button_change=0x7f020020;
        /** ボタンシーズン変更 */
        public static final int button_change_season=0x7f020021;
        /** ボタン章OK */
        public static final int button_chapter_ok=0x7f020022;
        /** ボタンつづき部分を読む（通話画面） */
        public static final int button_chui=0x7f020023;
        /** ボタン閉じる */
        public static final int button_close=0x7f020024;
        /** ボタン相関図 */
        public static final int button_correlation_diagram=0x7f020025;
        /** ボタンＦＡＱ */
        public static final int button_help_faq=0x7f020026;
        /** ボタンＨＯＷ　ＴＯ */
        public static final int button_help_howto=0x7f020027;
        /** ボタン問い合わせ */
        public static final int button_help_inq=0x7f020028;
        /** ボタンその他ＦＡＱ */
        public static final int button_help_otherfaq=0x7f020029;
        /** ボタンホーム */
        public static final int button_home=0x7f02002a;
        /** ボタンお知らせ */
        public static final int button_home_info=0x7f02002b;
        /** ボタン先に進もう */
        public static final int button_home_next=0x7f02002c;
        /** ボタンプレイ */
        public static final int button_home_play=0x7f02002d;
        /** ボタンサポート */
        public static final int button_home_question=0x7f02002e;
        /** ボタン設定 */
        public static final int button_home_setting=0x7f02002f;
        /** ボタン左 */
        public static final int button_left=0x7f020030;
        /** ボタンメール送信 */
        public static final int button_mailsend=0x7f020031;
        /** アルバム */
        public static final int button_map_album=0x7f020032;
        /** キャラ選択ボタン */
        public static final int button_map_charaselect_00=0x7f020033;
        /** お気に入り非選択 */
        public static final int button_map_favorite_off=0x7f020034;
        /** お気に入り選択 */
        public static final int button_map_favorite_on=0x7f020035;
        /** ボタンフリー */
        public static final int button_map_free=0x7f020036;
        /** ボタン序章 */
        public static final int button_map_prologue=0x7f020037;
        /** 序章NEW！ */
        public static final int button_map_prologueny=0x7f020038;
        /** ボタン次へ */
        public static final int button_next=0x7f020039;
        /** ボタンOK */
        public static final int button_ok=0x7f02003a;
        /** ボタンプライバシー */
        public static final int button_privacy=0x7f02003b;
        /** ボタン右 */
        public static final int button_right=0x7f02003c;
        /** ボタンキャラ選択 */
        public static final int button_select_chara_cs=0x7f02003d;
        /** 左タブ且つ、聞いた事があるキャラボタン汎用 */
        public static final int button_select_chara_no=0x7f02003e;
        /** ボタン有料 */
        public static final int button_select_paid=0x7f02003f;
        /** ボタン有料小 */
        public static final int button_select_paid_sub=0x7f020040;
        /** ボタンシーンを読む */
        public static final int button_select_plot=0x7f020041;
        /** ボタンデータ移行 */
        public static final int button_setting_data=0x7f020042;
        /** ボタンメール受け取り設定 */
        public static final int button_setting_mail=0x7f020043;
        /** ボタン名前変更 */
        public static final int button_setting_name=0x7f020044;
        /** ボタンスキップ */
        public static final int button_skip=0x7f020045;
        /** ストーリー */
        public static final int button_storyselect=0x7f020046;
        /** ボタンキャラ選択 */
        public static final int button_storyselect_charaselect=0x7f020047;
        /** ボタンつづき */
        public static final int button_storyselect_read=0x7f020048;
        /** ストーリーを読む */
        public static final int button_storyselect_storyread=0x7f020049;
        /** サブストーリー */
        public static final int button_storyselect_sub=0x7f02004a;
        /** ボタン試し読み */
        public static final int button_storyselect_trial=0x7f02004b;
        /** ボタンサブストーリー */
        public static final int button_substory=0x7f02004c;
        /** チェックボックス */
        public static final int check_box=0x7f02004d;
        /** チェックボックスStyle */
        public static final int check_box_style=0x7f02004e;
        /** カスタムカルーセルインジケータ */
        public static final int custom_indicator=0x7f02004f;
        /** 各リンク切れ目 */
        public static final int eachlink_topbottom_sp=0x7f020050;
        /** ゲージ満タン */
        public static final int gage_full=0x7f020051;
        /** ゲージNo */
        public static final int gage_no=0x7f020052;
        /** ガイドマップ */
        public static final int guide_map_1=0x7f020053;
        /** ガイドマップ */
        public static final int guide_map_2=0x7f020054;
        /** ガイドマップ */
        public static final int guide_map_3=0x7f020055;
        /** ガイド序章 */
        public static final int guide_prolog=0x7f020056;
        /** ガイドストーリー選択 */
        public static final int guide_storyselect=0x7f020057;
        /** アイコン144 */
        public static final int icon_144=0x7f020058;
        /** アイコン72 */
        public static final int icon_72=0x7f020059;
        /** New！ */
        public static final int icon_new=0x7f02005a;
        /** インジケータ */
        public static final int indicator=0x7f02005b;
        /** チェックボックス */
        public static final int object_check=0x7f02005c;
        /** お気に入り追加Icon */
        public static final int object_map_favorite=0x7f02005d;
        /** マップフレーム */
        public static final int object_map_frame=0x7f02005e;
        /** 年表左ボタン */
        public static final int object_map_left=0x7f02005f;
        /** 年表右ボタン */
        public static final int object_map_right=0x7f020060;
        /** ストーリーを読むボタン */
        public static final int object_map_storyeread=0x7f020061;
        /** タイトル01 */
        public static final int object_title_01=0x7f020062;
        /** 文字のテロップ */
        public static final int object_title_02=0x7f020063;
        /** ポップアップの枠 */
        public static final int popup_window_frame=0x7f020064;
        /** タブシーン選択S1 */
        public static final int tab_storyselect_s1=0x7f020065;
        /** タブシーン選択S2 */
        public static final int tab_storyselect_s2=0x7f020066;
        /** タブシーン選択S4 */
        public static final int tab_storyselect_s4=0x7f020067;
        /** タップエフェクト種類01 */
        public static final int tap_effect_01=0x7f020068;
        /** タップエフェクト種類02 */
        public static final int tap_effect_02=0x7f020069;
        /** タップエフェクト種類03 */
        public static final int tap_effect_03=0x7f02006a;
        /** タップエフェクト種類04 */
        public static final int tap_effect_04=0x7f02006b;
        /** タップエフェクト種類05 */
        public static final int tap_effect_05=0x7f02006c;
        /** タップエフェクト種類06 */
        public static final int tap_effect_06=0x7f02006d;
        /** タップエフェクト種類07 */
        public static final int tap_effect_07=0x7f02006e;
        /** タップエフェクト種類08 */
        public static final int tap_effect_08=0x7f02006f;
        /** バーシーン選択S2 */
        public static final int bar_scene_select_s2=0x7f020071;
        /** バー全ストーリー一覧S2 */
        public static final int bar_select_s2=0x7f020072;
        /** バー全ストーリー一覧S4 */
        public static final int bar_select_s4=0x7f020073;
        /** ジャンルボタン1 */
        public static final int button_select_genre_1=0x7f020074;
        /** ジャンルボタン1選択中 */
        public static final int button_select_genre_1_on=0x7f020075;
        /** ジャンルボタン2 */
        public static final int button_select_genre_2=0x7f020076;
        /** ジャンルボタン2選択中 */
        public static final int button_select_genre_2_on=0x7f020077;
        /** ジャンルボタン3 */
        public static final int button_select_genre_3=0x7f020078;
        /** ジャンルボタン3選択中 */
        public static final int button_select_genre_3_on=0x7f020079;
        /** ジャンルボタン4 */
        public static final int button_select_genre_4=0x7f02007a;
        /** ジャンルボタン4選択中 */
        public static final int button_select_genre_4_on=0x7f02007b;
    }
    
    /**
     * IDのリソース
     */
    public static final class id {
    	/** メイン初回FrameLayout */
        public static final int FrameLayoutMainFirst=0x7f0900eb;
		/** シーズンレイヤー */
        public static final int FrameLayoutSeason=0x7f09007c;
        /** アプリ名ロゴ */
        public static final int ImageView01=0x7f090009;
        /** アプリ名ロゴ */
        public static final int ImageView02=0x7f09000e;
        /** 着信 */
        public static final int ImageViewIncamingCall01=0x7f0900be;
        /** ポップアップWebView背景 */
        public static final int ImageViewPopupWindow01=0x7f0900bd;
        /** LinearLayoutレイヤー */
        public static final int LinearLayout=0x7f09007f;
        /** PopupWindowWebView */
        public static final int PopupWindowWebView=0x7f0900bf;
        /** 2段階mpdダウンロード背景 */
        public static final int SecondDownloadBg=0x7f0900c1;
        /** タップエフェクト */
        public static final int TapEffect=0x7f090048;
        /** カテゴリーボタン */
        public static final int TextView01=0x7f090074;
        /** アルバムのアルバムBar */
        public static final int albumBar=0x7f090035;
        /** アルバムのアルバムBg */
        public static final int albumBg=0x7f090034;
        /** アルバム追加WebView背景 */
        public static final int albumExtraBg=0x7f09001c;
        /** アルバム追加選択Bar */
        public static final int albumExtraSelectBar=0x7f09001e;
        /** アルバム追加WebView */
        public static final int albumExtraWebView=0x7f090033;
        /** WebView */
        public static final int albumWebView=0x7f090032;
        /** 上部Bar */
        public static final int bar=0x7f090044;
        /** ヘルプのFAQBar */
        public static final int barFaq=0x7f09006b;
        /** メール設定Bar */
        public static final int barMailSetting=0x7f0900d9;
        /** 事前登録Bar */
        public static final int barPreread=0x7f0900e1;
        /** シーン選択Bar */
        public static final int barStorySelect=0x7f09009e;
        /** ベースレイヤー */
        public static final int baseLayer=0x7f090049;
        /** ヘルプ背景 */
        public static final int bgHelp=0x7f09006f;
        /** 決済などのブラウザバック */
        public static final int browser_back=0x7f0900bb;
        /** アルバムボタン */
        public static final int buttonAlbum=0x7f0900a5;
        /** キャラ選択ボタン */
        public static final int buttonCharachoice=0x7f09009f;
        /** 閉じるボタン */
        public static final int buttonClose=0x7f090018;
        /** ポップアップWebView閉じるボタン */
        public static final int buttonClosePopupWindow=0x7f0900c0;
        /** プレイ画面の説明ボタン */
        public static final int buttonExplainPlaying=0x7f090071;
        /** ヘルプＦＡＱボタン */
        public static final int buttonFaq=0x7f090072;
        /** 間取りボタン */
        public static final int buttonFloorPlan=0x7f0900a2;
        /** ヘルプＨＯＭＥボタン */
        public static final int buttonHome=0x7f09006e;
        /** ヘルプ問い合わせボタン */
        public static final int buttonInq=0x7f090073;
        /** ヘルプ問い合わせボタン */
        public static final int buttonInquire=0x7f09006c;
        /** 左ボタン */
        public static final int buttonLeft=0x7f0900fb;
        /** OKボタン */
        public static final int buttonOk=0x7f090040;
        /** 個人情報の取り扱いボタン */
        public static final int buttonPrivacy=0x7f0900dd;
        /** 序章ボタン */
        public static final int buttonPrologue=0x7f0900a8;
        /** ＷＥＢＶＩＥＷを戻るボタン */
        public static final int buttonReturn=0x7f0900b5;
        /** アルバム画像の戻るボタン */
        public static final int buttonReturnAlbum=0x7f09003c;
        /** アルバム追加画像の戻るボタン */
        public static final int buttonReturnAlbumExtra=0x7f090031;
        /** キャラ選択画面の戻るボタン */
        public static final int buttonReturnCharaSelect=0x7f090062;
        /** ＦＡＱ画面の戻るボタン */
        public static final int buttonReturnFaq=0x7f09006d;
        /** ストーリー紹介画面の戻るボタン */
        public static final int buttonReturnStoryIntro=0x7f0900f4;
        /** 右ボタン */
        public static final int buttonRight=0x7f0900fe;
        /** 送信ボタン */
        public static final int buttonSendMail=0x7f0900de;
        /** オプニングチュートリアルボタン */
        public static final int buttonTutoPrologue=0x7f0900ed;
        /** ストーリーチュートリアルボタン */
        public static final int buttonTutoStorySelect=0x7f0900ee;
        /** 相関図ボタン */
        public static final int button_correlation_diagram=0x7f0900cf;
        /** ホームボタン */
        public static final int button_home=0x7f0900ea;
        /** 企画ボタン */
        public static final int button_home_campaign=0x7f09004c;
        /** リンク */
        public static final int button_home_eachlink=0x7f090052;
        /** リンク */
        public static final int button_home_eachlink2=0x7f090057;
        /** リンク */
        public static final int button_home_eachlink3=0x7f090058;
        /** ヘルプボタン */
        public static final int button_home_help=0x7f090051;
        /** お知らせボタン */
        public static final int button_home_news=0x7f09004b;
        /** 設定ボタン */
        public static final int button_home_option=0x7f090050;
        /** ストーリーボタン */
        public static final int button_home_story=0x7f09004e;
        /** サブストーリーボタン */
        public static final int button_home_substory=0x7f09004f;
        /** アルバムボタン */
        public static final int button_roadmap_album=0x7f0900cd;
        /** 有料ストーリーボタン */
        public static final int button_roadmap_buy_story=0x7f0900d2;
        /** お気に入りボタン */
        public static final int button_roadmap_favorite=0x7f0900cc;
        /** フリーストーリーボタン */
        public static final int button_roadmap_free=0x7f0900d1;
        /** ホームボタン */
        public static final int button_roadmap_home=0x7f0900ce;
        /** 序章ボタン */
        public static final int button_roadmap_prologue=0x7f0900d0;
        /** シーズン選択ボタン */
        public static final int button_season_select=0x7f0900d5;
        /** 構造キャラ紹介ボタン */
        public static final int buuton_home_procon=0x7f09004d;
        /** 購入ボタン */
        public static final int buyOrPaidButton=0x7f0900f5;
        /** ギャルリーカテゴリーボタン S1 */
        public static final int categoryButtonSetSeason1=0x7f090080;
        /** ギャルリーカテゴリーボタン S2 */
        public static final int categoryButtonSetSeason2=0x7f090086;
        /** ギャルリーカテゴリーボタン S3 */
        public static final int categoryButtonSetSeason3=0x7f09008c;
        /** ギャルリーカテゴリーボタン サブ */
        public static final int categoryButtonSetSubstory=0x7f090092;
        /** Webview、WebVideoView、ImageView */
        public static final int center=0x7f090003;
        /** スペース中央 */
        public static final int centerspace=0x7f090061;
        /** 変更ボタン */
        public static final int changePlayName=0x7f09007a;
        /** 章のWebView */
        public static final int chapterWebView=0x7f09003d;
        /** メール事前登録キャラ確認チェックボックス */
        public static final int charaMailCheckBox=0x7f0900db;
        /** キャラ選択Bar */
        public static final int charaSelectBar=0x7f090063;
        /** キャラ選択Bg */
        public static final int charaSelectBg=0x7f09005b;
        /** 共通背景 */
        public static final int commonBg=0x7f090042;
        /** 序章上のＷＥＢＶＩＥＷ */
        public static final int continueWebView=0x7f090041;
        /** テキスト */
        public static final int dlListText=0x7f0900c2;
        /** 各リンク */
        public static final int eachlink=0x7f0900bc;
        /** 各リンク６ */
        public static final int eachlink1=0x7f090059;
        /** 各リンク４ */
        public static final int eachlink2=0x7f090056;
        /** 名前変更EditTextName */
        public static final int editTextFirstName=0x7f0900e8;
        /** 名前変更EditTextName */
        public static final int editTextLastName=0x7f0900e7;
        /** エラー画面背景 */
        public static final int errorBg=0x7f090043;
        /** プレイ画面に説明のＷＥＢＶＩＥＷ */
        public static final int explainPlayingWebView=0x7f090045;
        /** 追加背景画像 */
        public static final int extraBgImage=0x7f09009c;
        /** ＦＡＱ背景 */
        public static final int faqBg=0x7f09006a;
        /** 初回ダウンロード背景 */
        public static final int firstDownloadBg=0x7f0900c6;
        /** フリー背景 */
        public static final int freeBg=0x7f09003f;
        /** フルビューのWebView */
        public static final int fullWebView=0x7f090046;
        /** キャラクター選択共通部分 */
        public static final int genreImage1=0x7f090064;
        /** キャラクター選択共通部分 */
        public static final int genreImage2=0x7f090065;
        /** キャラクター選択共通部分 */
        public static final int genreImage3=0x7f090066;
        /** キャラクター選択共通部分 */
        public static final int genreImage4=0x7f090067;
        /** キャラクター選択共通部分 */
        public static final int genreImage5=0x7f090068;
        /** キャラクター選択共通部分 */
        public static final int genreImage6=0x7f090069;
        /** シーン選択背景 */
        public static final int genreSelectBg=0x7f09007d;
        /** シーン選択に説明のマップ */
        public static final int guideMap=0x7f0900d7;
        /** シーン選択に説明 */
        public static final int guideStorySelect=0x7f090055;
        /** ヘルプBar */
        public static final int helpBar=0x7f090070;
        /** ホーム画面レイアウト */
        public static final int homeLayout=0x7f090047;
        /** ホームのガイド */
        public static final int home_guide=0x7f0900ec;
        /** アラートImage */
        public static final int imageAlertIcon=0x7f090001;
        /** 黒い背景 */
        public static final int imageBlackPermeation=0x7f09003e;
        /** 再生アイコン画像 */
        public static final int imageButton1=0x7f0900b7;
        /** ポップアップView背景 */
        public static final int imageView1=0x7f0900f1;
        /** 着信 */
        public static final int imageView2=0x7f0900b8;
        /** ホーム画面再生アイコン */
        public static final int image_home_play=0x7f090054;
		/** ロードマップのおすすめ画像 */
        public static final int img_roadmap_recommend=0x7f0900d6;
        /** 問い合わせWebView */
        public static final int inquireWebView=0x7f090075;
        /** ダイアログのViewレイアウト */
        public static final int layoutDialog=0x7f090000;
        /** ダイアログのTextViewレイアウト */
        public static final int layoutText=0x7f090002;
        /** スペース左 lefttospace */
        public static final int leftspace=0x7f09005c;
        /** アルバム追加レイアウト */
        public static final int linearLayout=0x7f09001d;
        /** プログレイスバーdialogImage */
        public static final int loding=0x7f090005;
        /** メールアドレス */
        public static final int mailAddressTextView=0x7f0900da;
        /** 事前登録メール配信登録 */
        public static final int mailInfoView=0x7f0900e0;
        /** メルマガ希望チェックボックス */
        public static final int mailMagagineCheckBox=0x7f0900dc;
        /** 事前登録背景 */
        public static final int mailPrereadRegistBg=0x7f0900df;
        /** メール登録済みかどうか */
        public static final int mailRegist=0x7f0900e3;
		/** メール事前登録レイアウトID */
        public static final int mailSetting=0x7f09007b;
        /** メンテナンスのWebView */
        public static final int maintenanceWebView=0x7f09005a;
        /** 名前変更Bar */
        public static final int nameBar=0x7f0900e6;
        /** 名前変更完了背景 */
        public static final int nameResistCompleateBg=0x7f0900e5;
        /** NEWアイコンレイヤー */
        public static final int newiconLayer=0x7f0900a9;
        /** お知らせWebView */
        public static final int newsWebView=0x7f090013;
        /** メール未登録 */
        public static final int notMailRegist=0x7f0900e4;
        /** OKボタン */
        public static final int okButton=0x7f0900e9;
        /** 選択肢部分 */
        public static final int optionImage1=0x7f090021;
        /** 選択肢部分 */
        public static final int optionImage2=0x7f090023;
        /** 選択肢部分 */
        public static final int optionImage3=0x7f090025;
        /** 選択肢部分 */
        public static final int optionImage4=0x7f090027;
        /** 選択肢部分 */
        public static final int optionImage5=0x7f090029;
        /** 選択肢部分 */
        public static final int optionImage6=0x7f09002b;
        /** 選択肢部分 */
        public static final int optionImage7=0x7f09002d;
        /** 選択肢部分 */
        public static final int optionImage8=0x7f09002f;
        /** その他ＦＡＱ */
        public static final int otherFaqWebView=0x7f090076;
        /** 左ページャー */
        public static final int pagerLeft=0x7f09001f;
        /** 右ページャー */
        public static final int pagerRight=0x7f090030;
        /** 進捗のパーセント */
        public static final int percent=0x7f0900c4;
        /** 進捗のパーセント */
        public static final int percentFirst=0x7f0900c8;
        /** 個人情報のWebView */
        public static final int personalInfoWebView=0x7f0900b6;
        /** ポップアップバナー */
        public static final int popup_banner=0x7f0900b9;
        /** プライバシーポリシー */
        public static final int privacyPolicy=0x7f0900e2;
        /** プログレスバーHorizontal */
        public static final int progressBarFirst=0x7f0900c7;
        /** プログレスバー風 */
        public static final int progressBarNormal=0x7f0900c3;
        /** プログレスバー */
        public static final int progressbar=0x7f090004;
        /** ロードマップレイアウト */
        public static final int roadmapLayout=0x7f0900c9;
		/** ロードマップリングメニュー */
        public static final int roadmap_ringmenu=0x7f0900d3;
        /** ロードマップのジャンルバー */
        public static final int roadmap_genre_bar=0x7f0900d4;
        /** ルートView */
        public static final int rootView=0x7f0900f9;
        /** シーン選択クリックボタン */
        public static final int sceneButton=0x7f0900f6;
        /** シーズン */
        public static final int season=0x7f0900fd;
        /** シーズン1レイヤー */
        public static final int season1Layer=0x7f09009a;
        /** シーズン1第一部 */
        public static final int season1_s1=0x7f090082;
        /** シーズン1第二部 */
        public static final int season1_s2=0x7f090088;
        /** シーズン1第三部 */
        public static final int season1_s3=0x7f09008e;
        /** シーズン1サブ */
        public static final int season1_sub=0x7f090095;
        /** シーズン特殊ストーリー第一部 */
        public static final int season2_s1=0x7f090083;
        /** シーズン特殊ストーリー第二部 */
        public static final int season2_s2=0x7f090089;
        /** シーズン特殊ストーリー第三部 */
        public static final int season2_s3=0x7f09008f;
        /** 特殊ストーリーサブ */
        public static final int season2_sub=0x7f090096;
        /** 小学校編第一部 */
        public static final int season3_s1=0x7f090084;
        /** 小学校編第二部 */
        public static final int season3_s2=0x7f09008a;
        /** 小学校編第三部 */
        public static final int season3_s3=0x7f090090;
        /** 小学校編サブ */
        public static final int season3_sub=0x7f090097;
		/** タブなど管理スペース */
        public static final int season_list=0x7f0900fa;
		/** シーズン選択スクロール */
        public static final int season_select_scroll=0x7f0900fc;
		/** キャラ１ */
        public static final int selectChara1=0x7f090036;
        /** キャラ２ */
        public static final int selectChara2=0x7f090037;
        /** キャラ３ */
        public static final int selectChara3=0x7f090038;
        /** キャラ４ */
        public static final int selectChara4=0x7f090039;
        /** キャラ５ */
        public static final int selectChara5=0x7f09003a;
        /** キャラ６ */
        public static final int selectChara6=0x7f09003b;
        /** シーン選択クリックボタン */
        public static final int selectStory1=0x7f090020;
        /** シーン選択クリックボタン */
        public static final int selectStory2=0x7f090022;
        /** シーン選択クリックボタン */
        public static final int selectStory3=0x7f090024;
        /** シーン選択クリックボタン */
        public static final int selectStory4=0x7f090026;
        /** シーン選択クリックボタン */
        public static final int selectStory5=0x7f090028;
        /** シーン選択クリックボタン */
        public static final int selectStory6=0x7f09002a;
        /** シーン選択クリックボタン */
        public static final int selectStory7=0x7f09002c;
        /** シーン選択クリックボタン */
        public static final int selectStory8=0x7f09002e;
        /** ストーリーボタン */
        public static final int selectStoryType1=0x7f09005d;
        /** ヒロインボタン */
        public static final int selectStoryType2=0x7f09005e;
        /** イベントボタン */
        public static final int selectStoryType3=0x7f09005f;
        /** お気に入りボタン */
        public static final int selectStoryType4=0x7f090060;
        /** 設定Bar */
        public static final int settingBar=0x7f090078;
        /** 設定背景 */
        public static final int settingBg=0x7f090077;
        /** メール事前登録 */
        public static final int settingMailBg=0x7f0900d8;
        /** スペース */
        public static final int space=0x7f090093;
        /** スペース0 */
        public static final int space0=0x7f09004a;
        /** スペース1 */
        public static final int space1=0x7f09000c;
        /** スペース10 */
        public static final int space10=0x7f09001b;
        /** スペース11 */
        public static final int space11=0x7f090017;
        /** スペース12 */
        public static final int space12=0x7f09001a;
        /** スペース13 */
        public static final int space13=0x7f090007;
        /** スペース14 */
        public static final int space14=0x7f09000b;
        /** スペース15 */
        public static final int space15=0x7f090008;
        /** スペース16 */
        public static final int space16=0x7f09000a;
        /** スペース17 */
        public static final int space17=0x7f090019;
        /** スペース18 */
        public static final int space18=0x7f0900aa;
        /** スペース19 */
        public static final int space19=0x7f0900ab;
        /** スペース2 */
        public static final int space2=0x7f090010;
        /** スペース20 */
        public static final int space20=0x7f0900a1;
        /** スペース空間 */
        public static final int space21=0x7f0900a3;
        /** スペース22 */
        public static final int space22=0x7f0900b1;
        /** スペース23 */
        public static final int space23=0x7f0900b3;
        /** スペース一時的に左半分 */
        public static final int space24=0x7f0900b4;
        /** スペース一時的に左半分 */
        public static final int space25=0x7f0900a7;
        /** スペース一時的に中央 */
        public static final int space26=0x7f0900a6;
        /** スペース一時的に中央 */
        public static final int space27=0x7f0900a4;
        /** スペースゲージの上 */
        public static final int space28=0x7f090099;
        /** スペースゲージの上 */
        public static final int space29=0x7f09009b;
        /** スペース3 */
        public static final int space3=0x7f09000d;
        /** スペースゲージの上 */
        public static final int space30=0x7f09009d;
        /** スペースゲージの上 */
        public static final int space31=0x7f0900a0;
        /** スペース送るメール */
        public static final int space32=0x7f0900ad;
        /** スペースゆっくりはじまさ上 */
        public static final int space33=0x7f0900af;
        /** スペース4 */
        public static final int space4=0x7f09000f;
        /** スペースシーズン選択副題下の線 */
        public static final int space5=0x7f090011;
        /** スペースお気に入り */
        public static final int space6=0x7f090015;
        /** スペースゆっくり始まる */
        public static final int space7=0x7f090012;
        /** スペースタイトル */
        public static final int space8=0x7f090014;
        /** スペース画像上 */
        public static final int space9=0x7f090016;
        /** スタート画像 */
        public static final int startImageView=0x7f0900f0;
        /** ストーリー選択NEW01 */
        public static final int storyChoiceNew01=0x7f0900ac;
        /** ストーリー選択NEW02 */
        public static final int storyChoiceNew02=0x7f0900ae;
        /** ストーリー選択NEW03 */
        public static final int storyChoiceNew03=0x7f0900b0;
        /** ストーリー選択NEW04 */
        public static final int storyChoiceNew04=0x7f0900b2;
        /** 追加ストーリー背景 */
        public static final int storyExtraBg=0x7f0900f2;
        /** ストーリー追加WebView */
        public static final int storyIntroExtraWebView=0x7f0900f3;
        /** サブストーリー１ */
        public static final int substory_s1=0x7f090085;
        /** サブストーリー２ */
        public static final int substory_s2=0x7f09008b;
        /** サブストーリー３ */
        public static final int substory_s3=0x7f090091;
        /** サブストーリーサブ */
        public static final int substory_sub=0x7f090098;
        /** ギャルリータブボタン */
        public static final int tabButton=0x7f09007e;
        /** ギャルリータブ S1 */
        public static final int tabLayout_s1=0x7f090081;
        /** ギャルリータブ S2 */
        public static final int tabLayout_s2=0x7f090087;
        /** ギャルリータブ S3 */
        public static final int tabLayout_s3=0x7f09008d;
        /** ギャルリータブ S サプ */
        public static final int tabLayout_sub=0x7f090094;
        /** データ引き継ぎボタン */
        public static final int takeOverPlayData=0x7f090079;
        /** メールで送るボタン */
        public static final int textView1=0x7f0900ba;
        /** つづきテキスト */
        public static final int text_home_continue=0x7f090053;
        /** タイトル背景 */
        public static final int titleBg=0x7f0900ef;
        /** タイトル動画View */
        public static final int titlevideoView1=0x7f0900f8;
        /** データ連携のWebView */
        public static final int transferWebView=0x7f0900f7;
        /** 更新 */
        public static final int update=0x7f0900c5;
		/** ロードマップキャラ */
        public static final int view_roadmap_chara=0x7f0900ca;
		/** ロードマップキャラインフォメーション*/
        public static final int view_roadmap_chara_info=0x7f0900cb;
        /** 動画再生画面のWebView */
        public static final int webview_id=0x7f090006;
    }

    /**
     * レイアウトのリソース
     */
    public static final class layout {
    	/** アラートレイアウト */
        public static final int alert=0x7f030000;
        public static final int custom_dialog=0x7f030001;
        /** ダイアログのレイアウト */
        public static final int dialog=0x7f030002;
        /** 動画再生画面のレイアウト */
        public static final int internal_webview=0x7f030003;
        /** プログレスダイアログのレイアウト */
        public static final int progressbar=0x7f030004;
        /** アルバム追加のレイアウト */
        public static final int view_dl_album_extra=0x7f030005;
        /** アルバムのレイアウト */
        public static final int view_dl_album_list=0x7f030006;
        /** アルバム追加のアルバム一覧レイアウト */
        public static final int view_dl_album_list_extra=0x7f030007;
        /** アルバムのシーズン選択レイアウト */
        public static final int view_dl_album_season=0x7f030008;
        /** 章のレイアウト */
        public static final int view_dl_chapter=0x7f030009;
        /** 序章のレイアウト */
        public static final int view_dl_continue=0x7f03000a;
        /** エラー画面のレイアウト */
        public static final int view_dl_error=0x7f03000b;
        /** 説明画面 */
        public static final int view_dl_explain_playing=0x7f03000c;
        /** フルビューのレイアウト */
        public static final int view_dl_full_view=0x7f03000d;
        /** ホーム画面レイアウト */
        public static final int view_dl_home=0x7f03000e;
		/** ホーム画面くるくる表示バナーレイアウト */
        public static final int view_dl_home_multibanner=0x7f03000f;
        /** メンテナンスのレイアウト */
        public static final int view_dl_maintenance=0x7f030010;
        /** キャラ選択レイアウト */
        public static final int view_dl_menu_charachoice_icon=0x7f030011;
        /** ＦＡＱのレイアウト */
        public static final int view_dl_menu_faq=0x7f030012;
        /** ヘルプのレイアウト */
        public static final int view_dl_menu_help=0x7f030013;
        /** 問い合わせのレイアウト */
        public static final int view_dl_menu_inquire=0x7f030014;
        /** その他ＦＡＱのレイアウト */
        public static final int view_dl_menu_other_faq=0x7f030015;
        /** 設定のレイアウト */
        public static final int view_dl_menu_setting=0x7f030016;
        /** ストーリー選択レイアウト */
        public static final int view_dl_menu_story_choice=0x7f030017;
        /** ギャルリーレイアウト */
        public static final int view_dl_menu_storychoice_icon=0x7f030018;
        /** 個人情報のレイアウト */
        public static final int view_dl_personal_info=0x7f030019;
        /** ポップアップのレイアウト */
        public static final int view_dl_popup=0x7f03001a;
		/** ポップアップウィンドウのレイアウト */
        public static final int view_dl_popup_window=0x7f03001b;
		/** プログレスバーダイアログのレイアウト */
        public static final int view_dl_progressbar=0x7f03001c;
        /** プログレスバーダイアログのレイアウト */
        public static final int view_dl_progressbar_first=0x7f03001d;
        /** ロードマップ */
        public static final int view_dl_roadmap=0x7f03001e;
		/** ロードマップ */
        public static final int view_dl_roadmap_first=0x7f03001f;
        /** 事前登録のレイアウト */
        public static final int view_dl_sign_up_mail=0x7f030020;
        public static final int view_dl_sign_up_mail_preread=0x7f030021;
        /** 名前変更のレイアウト */
        public static final int view_dl_sign_up_name=0x7f030022;
        /** 名前変更完了のレイアウト */
        public static final int view_dl_sign_up_name_compleate=0x7f030023;
		/** 引き継ぎ説明レイアウト */
        public static final int view_dl_snded_title_first=0x7f030024;
		/** 引き継ぎ画面 */
        public static final int view_dl_snded_title_screen=0x7f030025;
        /** ストーリー追加画面のレイアウト */
        public static final int view_dl_story_intro_extra=0x7f030026;
        /** ストーリー追加画面のストーリー選択画面のレイアウト */
        public static final int view_dl_story_intro_extra_add_scene=0x7f030027;
        /** データ連携のレイアウト */
        public static final int view_dl_transfer=0x7f030028;
		/** ビデオ */
        public static final int view_dl_viewvideo=0x7f030029;
        /** シーズン選択画面 レイアウト*/
        public static final int view_season_select=0x7f03002a;
    }
    
    public static final class raw {
    	/** オープニングの動画*/
    	public static final int tokso_op_01=0x7f050000;
    }
    
    /**
     * 文字列のリソース
     */
    public static final class string {
    	public static final int com_crashlytics_android_build_id=0x7f060000;
        public static final int app_name=0x7f060035;
        public static final int app_name_test=0x7f060036;
        public static final int appli_error=0x7f060021;
        public static final int appli_error_en=0x7f060007;
        public static final int common_no=0x7f06001c;
        public static final int common_no_en=0x7f060002;
        public static final int common_end=0x7f06001e;
        public static final int common_end_en=0x7f060004;
        public static final int connect_error=0x7f06001f;
        public static final int connect_error_en=0x7f060005;
        public static final int common_ok=0x7f06001d;
        public static final int common_ok_en=0x7f060003;
        public static final int common_yes=0x7f06001b;
        public static final int common_yes_en=0x7f060001;
        public static final int data_error=0x7f060022;
        public static final int data_error_en=0x7f060008;
        public static final int forceupdate_msg=0x7f060028;
        public static final int forceupdate_msg_en=0x7f06000e;
        public static final int img_save_compleate=0x7f060025;
        public static final int img_save_compleate_en=0x7f06000b;
        public static final int img_save_title_en=0x7f06000a;
        public static final int img_save_title=0x7f060024;
        public static final int connect_retry=0x7f060020;
        public static final int connect_retry_en=0x7f060006;
        public static final int mail_registration_complete=0x7f06002c;
        public static final int mail_registration_complete_en=0x7f060012;
        public static final int mail_subject=0x7f060026;
        public static final int mail_subject_en=0x7f06000c;
        public static final int mailer_activate_msg=0x7f060029;
        public static final int mailer_activate_msg_en=0x7f06000f;
        public static final int notification_message=0x7f06002f;
        public static final int notification_message_en=0x7f060015;
        public static final int mes_gamedata_download_en=0x7f06000d;
        public static final int new_data_update=0x7f060033;
        public static final int new_data_update_en=0x7f060019;
        public static final int progress_screen_msg=0x7f060023;
        public static final int progress_screen_msg_en=0x7f060009;
        public static final int purchase_msg=0x7f06002a;
        public static final int purchase_msg_en=0x7f060010;
        public static final int review_popup_msg=0x7f06002e;
        public static final int review_popup_msg_en=0x7f060014;
        public static final int scenario_id_prologue=0x7f06003b;
        public static final int scenario_name_prologue=0x7f06003a;
        public static final int connect_memory_check=0x7f060030;
        public static final int connect_memory_check_en=0x7f060016;
        public static final int sd_card_state_error=0x7f060034;
        public static final int sd_card_state_error_en=0x7f06001a;
        public static final int now_loading=0x7f060032;
        public static final int now_loading_en=0x7f060018;
        public static final int downloading=0x7f060031;
        public static final int downloading_en=0x7f060017;
        public static final int mes_gamedata_download=0x7f060027;
        public static final int incorrect_name_msg_en=0x7f060013;
        public static final int expression_website_msg=0x7f06002b;
        public static final int incorrect_name_msg=0x7f06002d;
        public static final int explain_bg=0x7f06003d;
        public static final int expression_website_msg_en=0x7f060011;
        public static final int prica_rule=0x7f06003c;
        public static final int contents_domain=0x7f060038;
        public static final int explain_screen=0x7f06003e;
        public static final int contents_package=0x7f060039;
        public static final int explain_ok=0x7f06003f;
        public static final int contents_sub_domain=0x7f060037;
        public static final int explain_nothing=0x7f060040;
        
    }

    /**
     * スタイルのリソース
     */
    public static final class style {
    	/** テーマ */
    	public static final int AppBaseTheme=0x7f080000;
    	/** テーマ */
    	public static final int AppTheme=0x7f080001;
    	/** テーマ */
    	public static final int Theme_ChildTranslucent=0x7f080002;
    	/** ダイアログのテーマ */
    	public static final int AppBaseTheme_CustomDialog=0x7f080003;
    }
}
