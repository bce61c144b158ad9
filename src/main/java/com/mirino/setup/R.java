package com.mirino.setup;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f060000;
        public static final int gray=0x7f060001;
        public static final int green=0x7f060002;
        public static final int progress_end=0x7f060003;
        public static final int progress_start=0x7f060004;
        public static final int red=0x7f060005;
        public static final int title=0x7f060006;
        public static final int transparent=0x7f060007;
    }
    public static final class drawable {
        public static final int bluestacks=0x7f020000;
        public static final int cc=0x7f020001;
        public static final int five=0x7f020002;
        public static final int four=0x7f020003;
        public static final int fromcloud=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int loading2=0x7f020006;
        public static final int one=0x7f020007;
        public static final int pbar=0x7f020008;
        public static final int six=0x7f020009;
        public static final int three=0x7f02000a;
        public static final int two=0x7f02000b;
    }
    public static final class id {
        public static final int VS1=0x7f080019;
        public static final int autocompleteCountryCode=0x7f08000c;
        public static final int button1=0x7f08000e;
        public static final int button2=0x7f08000f;
        public static final int countryCode=0x7f080001;
        public static final int countryName=0x7f080000;
        public static final int editText1=0x7f08000d;
        public static final int editText2=0x7f080006;
        public static final int linesep=0x7f080009;
        public static final int linesep1=0x7f080005;
        public static final int ll1=0x7f080002;
        public static final int ll2=0x7f08000a;
        public static final int plus_sign=0x7f08000b;
        public static final int radio0=0x7f08001c;
        public static final int radio1=0x7f08001d;
        public static final int radio2=0x7f08001e;
        public static final int radioGroup1=0x7f08001b;
        public static final int spinner1=0x7f080012;
        public static final int textView=0x7f08001a;
        public static final int textView0=0x7f080003;
        public static final int textView1=0x7f080013;
        public static final int textView10=0x7f080018;
        public static final int textView12=0x7f08001f;
        public static final int textView2=0x7f080008;
        public static final int textView3=0x7f080010;
        public static final int textView4=0x7f080004;
        public static final int textView5=0x7f080014;
        public static final int textView6=0x7f080007;
        public static final int textView7=0x7f080015;
        public static final int textView8=0x7f080016;
        public static final int textView9=0x7f080017;
        public static final int webview=0x7f080011;
    }
    public static final class layout {
        public static final int country_item=0x7f030000;
        public static final int email_phone=0x7f030001;
        public static final int email_reg=0x7f030002;
        public static final int gms_main=0x7f030003;
        public static final int lang_select=0x7f030004;
        public static final int main2=0x7f030005;
        public static final int market_select=0x7f030006;
        public static final int phone_select=0x7f030007;
        public static final int show_pin=0x7f030008;
    }
    public static final class raw {
        public static final int country_info=0x7f040000;
    }
    public static final class string {
        public static final int android_market=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int back=0x7f050002;
        public static final int cc_features=0x7f050003;
        public static final int check_net=0x7f050038;
        public static final int check_network=0x7f050004;
        public static final int close=0x7f050005;
        public static final int confirm_email=0x7f050006;
        public static final int device_select=0x7f050007;
        public static final int dismiss=0x7f050008;
        public static final int do_in_background=0x7f050009;
        public static final int done=0x7f05000a;
        public static final int dowload_cc_app=0x7f05000b;
        public static final int edit=0x7f05000c;
        public static final int email_already_reg=0x7f05000d;
        public static final int email_reg=0x7f05000e;
        public static final int email_reg_disclaimer=0x7f05000f;
        public static final int enter_phone=0x7f050010;
        public static final int have_android_phone=0x7f050011;
        public static final int hello=0x7f050012;
        public static final int invalid_email=0x7f050013;
        public static final int invalid_phone=0x7f050014;
        public static final int is_phone_linked=0x7f050015;
        public static final int market_reg_failed=0x7f050016;
        public static final int market_reg_success=0x7f050017;
        public static final int net_down_header=0x7f050039;
        public static final int net_down_msg=0x7f05003a;
        public static final int next=0x7f050018;
        public static final int no_email=0x7f050019;
        public static final int password=0x7f05001a;
        public static final int phone_disclaimer=0x7f05001b;
        public static final int phone_hint=0x7f05001c;
        public static final int phone_reg=0x7f05001d;
        public static final int phone_reg_failed=0x7f05001e;
        public static final int phone_reg_instr_2=0x7f05001f;
        public static final int phone_reg_instr_3=0x7f050020;
        public static final int phone_reg_instr_4=0x7f050021;
        public static final int phone_reg_instr_5=0x7f050022;
        public static final int phone_reg_instr_6=0x7f050023;
        public static final int phone_reg_instr_no_1=0x7f050024;
        public static final int phone_reg_instr_no_12=0x7f050025;
        public static final int phone_reg_instr_yes_1=0x7f050026;
        public static final int phone_reg_success=0x7f050027;
        public static final int phone_select_title=0x7f050028;
        public static final int register=0x7f050029;
        public static final int select_language_de=0x7f05002a;
        public static final int select_language_en=0x7f05002b;
        public static final int select_language_es=0x7f05002c;
        public static final int select_language_fr=0x7f05002d;
        public static final int select_language_gr=0x7f05002e;
        public static final int select_language_hi=0x7f05002f;
        public static final int select_language_jp=0x7f050030;
        public static final int select_language_ko=0x7f050031;
        public static final int select_language_tr=0x7f050032;
        public static final int select_language_vn=0x7f050033;
        public static final int select_language_zh=0x7f050034;
        public static final int skip=0x7f050035;
        public static final int stop=0x7f050036;
        public static final int welcome=0x7f050037;
    }
    public static final class style {
        public static final int smallWhiteText=0x7f070000;
        public static final int themeB=0x7f070001;
    }
}
