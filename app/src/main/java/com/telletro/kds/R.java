package com.telletro.kds;

/** Application resource identifiers. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black;

    static {
      black = 0x7f060021;
    }
  }

  public static final class drawable {
    private drawable() {}

    public static int arrow_down_icons_white;
    public static int arrow_gray_right;
    public static int arrow_left;
    public static int arrow_left_small_icons;
    public static int arrow_little_right;
    public static int arrow_right_small_icons;
    public static int bg_banner;
    public static int bg_lost_connection;
    public static int bg_transparent;
    public static int bg_upgrade;
    public static int bottom_ellipse_icons;
    public static int cancel_vegetables_icons;
    public static int close_dialog_icons;
    public static int confrim_cut_vegetables_icons;
    public static int default_image;
    public static int delete_icons;
    public static int delivery_icons;
    public static int dine_in_icons;
    public static int disconnect_icons;
    public static int edit_icons;
    public static int history_no_data_icons;
    public static int ic_close;
    public static int ic_connect_interrupt;
    public static int ic_setting_back;
    public static int ic_swipe_card;
    public static int ic_waiter;
    public static int icon_keyboard_del;
    public static int no_print_theme_icons;
    public static int note_arrow_down_icons;
    public static int note_arrow_top_icons;
    public static int order_cancelled_icons;
    public static int pick_up_icons;
    public static int process_no_data_icons;
    public static int processing_icons;
    public static int recall_icons;
    public static int refesh_icons;
    public static int set_ip_logo;
    public static int setting_drop_icon;
    public static int settings_icons;
    public static int unlink_key_select_delete_icons;
    public static int unlink_key_unselect_delete_icons;
    public static int v_bg_drop_down;
    public static int v_ic_arrow_down;
    public static int v_ic_back;
    public static int v_ic_check_false2;
    public static int v_ic_check_true2;
    public static int v_ic_close;
    public static int v_ic_delete;
    public static int v_ic_hook;
    public static int v_ic_image_mode;
    public static int v_ic_image_mode_sel;
    public static int v_ic_keyboard_del;
    public static int v_ic_language;
    public static int v_ic_loading;
    public static int v_ic_reconnect_failed;
    public static int v_ic_reconnecting;
    public static int v_ic_video_mode;
    public static int v_ic_video_mode_sel;
    public static int v_switch_disable;
    public static int v_switch_enable;
    public static int walk_in_icons;

    static {
      arrow_down_icons_white = 0x7f080079;
      arrow_gray_right = 0x7f08007a;
      arrow_left = 0x7f08007b;
      arrow_left_small_icons = 0x7f08007c;
      arrow_little_right = 0x7f08007d;
      arrow_right_small_icons = 0x7f08007e;
      bg_banner = 0x7f080081;
      bg_lost_connection = 0x7f080082;
      bg_transparent = 0x7f080083;
      bg_upgrade = 0x7f080084;
      bottom_ellipse_icons = 0x7f080085;
      cancel_vegetables_icons = 0x7f08008e;
      close_dialog_icons = 0x7f08008f;
      confrim_cut_vegetables_icons = 0x7f080090;
      default_image = 0x7f080091;
      delete_icons = 0x7f080092;
      delivery_icons = 0x7f080093;
      dine_in_icons = 0x7f080099;
      disconnect_icons = 0x7f08009a;
      edit_icons = 0x7f08009b;
      history_no_data_icons = 0x7f0800eb;
      ic_close = 0x7f0800ec;
      ic_connect_interrupt = 0x7f0800f5;
      ic_setting_back = 0x7f0800ff;
      ic_swipe_card = 0x7f080100;
      ic_waiter = 0x7f080101;
      icon_keyboard_del = 0x7f080102;
      no_print_theme_icons = 0x7f080147;
      note_arrow_down_icons = 0x7f080148;
      note_arrow_top_icons = 0x7f080149;
      order_cancelled_icons = 0x7f080157;
      pick_up_icons = 0x7f08015d;
      process_no_data_icons = 0x7f08015e;
      processing_icons = 0x7f08015f;
      recall_icons = 0x7f080160;
      refesh_icons = 0x7f080161;
      set_ip_logo = 0x7f080162;
      setting_drop_icon = 0x7f080163;
      settings_icons = 0x7f080164;
      unlink_key_select_delete_icons = 0x7f080168;
      unlink_key_unselect_delete_icons = 0x7f080169;
      v_bg_drop_down = 0x7f08016a;
      v_ic_arrow_down = 0x7f08016b;
      v_ic_back = 0x7f08016c;
      v_ic_check_false2 = 0x7f08016d;
      v_ic_check_true2 = 0x7f08016e;
      v_ic_close = 0x7f08016f;
      v_ic_delete = 0x7f080170;
      v_ic_hook = 0x7f080171;
      v_ic_image_mode = 0x7f080172;
      v_ic_image_mode_sel = 0x7f080173;
      v_ic_keyboard_del = 0x7f080174;
      v_ic_language = 0x7f080175;
      v_ic_loading = 0x7f080176;
      v_ic_reconnect_failed = 0x7f080177;
      v_ic_reconnecting = 0x7f080178;
      v_ic_video_mode = 0x7f080179;
      v_ic_video_mode_sel = 0x7f08017a;
      v_switch_disable = 0x7f08017b;
      v_switch_enable = 0x7f08017c;
      walk_in_icons = 0x7f08017d;
    }
  }

  public static final class layout {
    private layout() {}

    public static int layout_player_view;

    static {
      layout_player_view = 0x7f0d0038;
    }
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_app;
    public static int ic_launcher;
    public static int ic_launcher_round;
    public static int ic_logo;

    static {
      ic_app = 0x7f0f0000;
      ic_launcher = 0x7f0f0001;
      ic_launcher_round = 0x7f0f0002;
      ic_logo = 0x7f0f0003;
    }
  }

  public static final class raw {
    private raw() {}

    public static int plus;
    public static int remark;
    public static int single_tick;

    static {
      plus = 0x7f100000;
      remark = 0x7f100001;
      single_tick = 0x7f100002;
    }
  }

  public static final class string {
    private string() {}

    public static int all_text;
    public static int apk_fle_downloading;
    public static int app_name;
    public static int app_setting_text;
    public static int app_title_name;
    public static int ask_assistant_for_connect;
    public static int attr_number_max;
    public static int attr_number_min;
    public static int back_text;
    public static int basic_settings_text;
    public static int basic_settings_text_normal;
    public static int bilingual_text;
    public static int btn_confirm;
    public static int cancel;
    public static int cancel_cut_vegetables_hint_text;
    public static int cancel_cut_vegetables_text;
    public static int color_text;
    public static int common_confirm;
    public static int communication_setting_normal_text;
    public static int communication_setting_return_text;
    public static int communication_setting_service_text;
    public static int communication_setting_takeout_text;
    public static int communication_setting_text;
    public static int confirm;
    public static int confirm_clear_cart;
    public static int confirm_text;
    public static int connect_failed;
    public static int connect_set_text;
    public static int continue_deletion;
    public static int curbside_text;
    public static int current_version_set_text;
    public static int delivery_text;
    public static int device_initialization_error_text;
    public static int device_initialization_text;
    public static int device_name_hint;
    public static int device_name_hint_text;
    public static int device_name_text;
    public static int dialog_delete_prompt;
    public static int dine_in;
    public static int dine_in_text;
    public static int disconnect_hint_text;
    public static int disconnect_tips;
    public static int dismiss;
    public static int enter_main_interface_text;
    public static int examine_need;
    public static int examine_no_need;
    public static int exit_text;
    public static int fast;
    public static int filter_text;
    public static int find_new_version;
    public static int first_language_text;
    public static int font_color_text;
    public static int font_size_text;
    public static int font_text;
    public static int friday;
    public static int gender_female;
    public static int gender_male;
    public static int gender_secrecy;
    public static int go_setting_text;
    public static int head_order_ready_time;
    public static int head_setting_sync;
    public static int history_no_data_text;
    public static int image_mode;
    public static int ip_address_set_text;
    public static int item_completion_successful_text;
    public static int item_head_device_sn;
    public static int item_head_dish_counts;
    public static int item_order_show_dish_counts;
    public static int item_order_show_settings;
    public static int item_setting_sync;
    public static int items_to_complete_text;
    public static int label_dish_counts_sort_count;
    public static int label_dish_counts_sort_name;
    public static int label_process_fail;
    public static int label_show_dish_counts_position_left;
    public static int label_show_dish_counts_position_right;
    public static int language_cn;
    public static int language_en;
    public static int language_settings_text;
    public static int language_settings_text_normal;
    public static int language_text;
    public static int language_type_text;
    public static int large_text;
    public static int link_host;
    public static int link_host_btn;
    public static int link_host_input;
    public static int link_host_tips;
    public static int link_input_error_tips;
    public static int medium_text;
    public static int min_host_version_set_text;
    public static int mins_text;
    public static int monday;
    public static int name;
    public static int new_order_voice_notification_text;
    public static int no_data_placeholder;
    public static int no_print_theme_text;
    public static int normal;
    public static int not_delete;
    public static int not_set_text;
    public static int not_upgrade;
    public static int note_text;
    public static int now_upgrade;
    public static int okay_text;
    public static int op_refresh_failed;
    public static int op_refresh_success;
    public static int order_cancel_hint_text;
    public static int order_complete_hint_text;
    public static int order_completed_text;
    public static int order_severe_time_out_text;
    public static int order_show_settings_show_add_time;
    public static int order_show_settings_tablename;
    public static int order_show_settings_waiter;
    public static int order_timeout_settings_text;
    public static int order_timeout_settings_text_normal;
    public static int order_timeout_text;
    public static int order_type_check_hint;
    public static int order_type_text;
    public static int orders_pickup;
    public static int orders_prepare;
    public static int orders_tips;
    public static int other_set_text;
    public static int part_cut_hint_text;
    public static int partial_item_completion_successful_text;
    public static int phone_number;
    public static int pick_up_and_dine_in;
    public static int pick_up_text;
    public static int pin_code_connect_error_hint;
    public static int pin_code_error_hint;
    public static int pin_code_hint;
    public static int pl_input_pin_code;
    public static int pos_connect_text;
    public static int pos_cut_conncet_text;
    public static int price_rise;
    public static int print_scheme_hint_text;
    public static int print_scheme_text;
    public static int privacy_policy_text;
    public static int privacy_text;
    public static int processing_no_data_text;
    public static int processing_text;
    public static int prompt;
    public static int prompt_reconnecting;
    public static int recall_text;
    public static int refresh_text;
    public static int remark;
    public static int saturday;
    public static int scan_error_text;
    public static int scan_play_text;
    public static int secondary_language_text;
    public static int select_print_schemes_text;
    public static int service_setting_ip_text;
    public static int service_setting_port_text;
    public static int setting_communication_text;
    public static int setting_print_device_text;
    public static int severe_time_out_text;
    public static int single_langugae_text;
    public static int slow;
    public static int small_text;
    public static int special_requirement_add;
    public static int special_requirement_change;
    public static int special_requirement_less;
    public static int special_requirement_more;
    public static int special_requirement_no;
    public static int special_requirement_no_action;
    public static int special_requirement_only;
    public static int special_requirement_side;
    public static int state_refreshing;
    public static int sunday;
    public static int switch_sync_confirm_content_not_sync;
    public static int switch_sync_confirm_content_sync;
    public static int switch_sync_confirm_title;
    public static int take_meal_password_text;
    public static int take_meal_ssid_text;
    public static int take_out;
    public static int thursday;
    public static int time_out_text;
    public static int tip_abnormal_touch;
    public static int title_dish_counts_sort;
    public static int title_order_show_dish_counts;
    public static int title_order_show_settings;
    public static int title_show_dish_counts_position;
    public static int toast_input_ip;
    public static int tuesday;
    public static int update_content;
    public static int use_by_kiosk;
    public static int use_by_pad;
    public static int vegetables_all_text;
    public static int vegetables_completed_text;
    public static int video_mode;
    public static int view_text;
    public static int voice_notification_text;
    public static int voice_notification_text_normal;
    public static int void_text;
    public static int walk_in_text;
    public static int wednesday;

    static {
      all_text = 0x7f11001b;
      apk_fle_downloading = 0x7f11001d;
      app_name = 0x7f11001e;
      app_setting_text = 0x7f11001f;
      app_title_name = 0x7f110020;
      ask_assistant_for_connect = 0x7f110022;
      attr_number_max = 0x7f110023;
      attr_number_min = 0x7f110024;
      back_text = 0x7f110027;
      basic_settings_text = 0x7f110028;
      basic_settings_text_normal = 0x7f110029;
      bilingual_text = 0x7f11002a;
      btn_confirm = 0x7f110031;
      cancel = 0x7f110039;
      cancel_cut_vegetables_hint_text = 0x7f11003a;
      cancel_cut_vegetables_text = 0x7f11003b;
      color_text = 0x7f110042;
      common_confirm = 0x7f11004a;
      communication_setting_normal_text = 0x7f11004b;
      communication_setting_return_text = 0x7f11004c;
      communication_setting_service_text = 0x7f110057;
      communication_setting_takeout_text = 0x7f110059;
      communication_setting_text = 0x7f11005a;
      confirm = 0x7f11005e;
      confirm_clear_cart = 0x7f110043;
      confirm_text = 0x7f110044;
      connect_failed = 0x7f110045;
      connect_set_text = 0x7f110046;
      continue_deletion = 0x7f110047;
      curbside_text = 0x7f110048;
      current_version_set_text = 0x7f110049;
      delivery_text = 0x7f11004d;
      device_initialization_error_text = 0x7f11004e;
      device_initialization_text = 0x7f11004f;
      device_name_hint = 0x7f110050;
      device_name_hint_text = 0x7f11005f;
      device_name_text = 0x7f110051;
      dialog_delete_prompt = 0x7f110052;
      dine_in = 0x7f110053;
      dine_in_text = 0x7f110054;
      disconnect_hint_text = 0x7f110055;
      disconnect_tips = 0x7f110056;
      dismiss = 0x7f110060;
      enter_main_interface_text = 0x7f110058;
      examine_need = 0x7f11005b;
      examine_no_need = 0x7f11005c;
      exit_text = 0x7f11005d;
      fast = 0x7f110096;
      filter_text = 0x7f110097;
      find_new_version = 0x7f110098;
      first_language_text = 0x7f110099;
      font_color_text = 0x7f11009a;
      font_size_text = 0x7f11009b;
      font_text = 0x7f11009c;
      friday = 0x7f11009d;
      gender_female = 0x7f11009e;
      gender_male = 0x7f11009f;
      gender_secrecy = 0x7f1100a0;
      go_setting_text = 0x7f1100a1;
      head_order_ready_time = 0x7f1100a2;
      head_setting_sync = 0x7f1100a3;
      history_no_data_text = 0x7f1100a5;
      image_mode = 0x7f1100a7;
      ip_address_set_text = 0x7f1100aa;
      item_completion_successful_text = 0x7f1100ab;
      item_head_device_sn = 0x7f1100ac;
      item_head_dish_counts = 0x7f1100ad;
      item_order_show_dish_counts = 0x7f1100ae;
      item_order_show_settings = 0x7f1100af;
      item_setting_sync = 0x7f1100b0;
      items_to_complete_text = 0x7f1100b2;
      label_dish_counts_sort_count = 0x7f1100b3;
      label_dish_counts_sort_name = 0x7f1100b4;
      label_process_fail = 0x7f1100b5;
      label_show_dish_counts_position_left = 0x7f1100b6;
      label_show_dish_counts_position_right = 0x7f1100b7;
      language_cn = 0x7f1100b8;
      language_en = 0x7f1100b9;
      language_settings_text = 0x7f1100ba;
      language_settings_text_normal = 0x7f1100bb;
      language_text = 0x7f1100bc;
      language_type_text = 0x7f1100bd;
      large_text = 0x7f1100be;
      link_host = 0x7f1100bf;
      link_host_btn = 0x7f1100c0;
      link_host_input = 0x7f1100c1;
      link_host_tips = 0x7f1100c2;
      link_input_error_tips = 0x7f1100c3;
      medium_text = 0x7f11012a;
      min_host_version_set_text = 0x7f11012b;
      mins_text = 0x7f11012c;
      monday = 0x7f11012d;
      name = 0x7f11016c;
      new_order_voice_notification_text = 0x7f11016e;
      no_data_placeholder = 0x7f11016f;
      no_print_theme_text = 0x7f110170;
      normal = 0x7f110171;
      not_delete = 0x7f110172;
      not_set_text = 0x7f110174;
      not_upgrade = 0x7f110175;
      note_text = 0x7f110176;
      now_upgrade = 0x7f110177;
      okay_text = 0x7f110178;
      op_refresh_failed = 0x7f110179;
      op_refresh_success = 0x7f11017a;
      order_cancel_hint_text = 0x7f11017b;
      order_complete_hint_text = 0x7f11017c;
      order_completed_text = 0x7f11017d;
      order_severe_time_out_text = 0x7f11017e;
      order_show_settings_show_add_time = 0x7f11017f;
      order_show_settings_tablename = 0x7f110180;
      order_show_settings_waiter = 0x7f110181;
      order_timeout_settings_text = 0x7f110182;
      order_timeout_settings_text_normal = 0x7f110183;
      order_timeout_text = 0x7f110184;
      order_type_check_hint = 0x7f110185;
      order_type_text = 0x7f110186;
      orders_pickup = 0x7f110187;
      orders_prepare = 0x7f110188;
      orders_tips = 0x7f110189;
      other_set_text = 0x7f11018a;
      part_cut_hint_text = 0x7f11018b;
      partial_item_completion_successful_text = 0x7f11018c;
      phone_number = 0x7f110199;
      pick_up_and_dine_in = 0x7f11019a;
      pick_up_text = 0x7f11019b;
      pin_code_connect_error_hint = 0x7f11019c;
      pin_code_error_hint = 0x7f11019d;
      pin_code_hint = 0x7f11019e;
      pl_input_pin_code = 0x7f11019f;
      pos_connect_text = 0x7f1101a9;
      pos_cut_conncet_text = 0x7f1101aa;
      price_rise = 0x7f1101a0;
      print_scheme_hint_text = 0x7f1101a1;
      print_scheme_text = 0x7f1101a2;
      privacy_policy_text = 0x7f1101a3;
      privacy_text = 0x7f1101a4;
      processing_no_data_text = 0x7f1101a5;
      processing_text = 0x7f1101a6;
      prompt = 0x7f1101a7;
      prompt_reconnecting = 0x7f1101a8;
      recall_text = 0x7f1101ab;
      refresh_text = 0x7f1101ac;
      remark = 0x7f1101ae;
      saturday = 0x7f1101ad;
      scan_error_text = 0x7f1101af;
      scan_play_text = 0x7f1101b0;
      secondary_language_text = 0x7f1101b2;
      select_print_schemes_text = 0x7f1101b3;
      service_setting_ip_text = 0x7f1101b4;
      service_setting_port_text = 0x7f1101b6;
      setting_communication_text = 0x7f1101b7;
      setting_print_device_text = 0x7f1101bb;
      severe_time_out_text = 0x7f1101b5;
      single_langugae_text = 0x7f1101b8;
      slow = 0x7f1101b9;
      small_text = 0x7f1101ba;
      special_requirement_add = 0x7f1101bc;
      special_requirement_change = 0x7f1101bd;
      special_requirement_less = 0x7f1101be;
      special_requirement_more = 0x7f1101bf;
      special_requirement_no = 0x7f1101c0;
      special_requirement_no_action = 0x7f1101c1;
      special_requirement_only = 0x7f1101c2;
      special_requirement_side = 0x7f1101c3;
      state_refreshing = 0x7f1101c7;
      sunday = 0x7f1101c9;
      switch_sync_confirm_content_not_sync = 0x7f1101cb;
      switch_sync_confirm_content_sync = 0x7f1101cc;
      switch_sync_confirm_title = 0x7f1101cd;
      take_meal_password_text = 0x7f1101ce;
      take_meal_ssid_text = 0x7f1101d0;
      take_out = 0x7f1101cf;
      thursday = 0x7f1101d1;
      time_out_text = 0x7f1101d2;
      tip_abnormal_touch = 0x7f1101d3;
      title_dish_counts_sort = 0x7f1101d4;
      title_order_show_dish_counts = 0x7f1101d5;
      title_order_show_settings = 0x7f1101d6;
      title_show_dish_counts_position = 0x7f1101d7;
      toast_input_ip = 0x7f1101d8;
      tuesday = 0x7f1101db;
      update_content = 0x7f1101dc;
      use_by_kiosk = 0x7f1101dd;
      use_by_pad = 0x7f1101de;
      vegetables_all_text = 0x7f1101df;
      vegetables_completed_text = 0x7f1101e0;
      video_mode = 0x7f1101e1;
      view_text = 0x7f1101e2;
      voice_notification_text = 0x7f1101e3;
      voice_notification_text_normal = 0x7f1101e4;
      void_text = 0x7f1101e5;
      walk_in_text = 0x7f1101e6;
      wednesday = 0x7f1101e7;
    }
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_FrontKiosk;
    public static int Theme_FrontKiosk;

    static {
      Base_Theme_FrontKiosk = 0x7f120059;
      Theme_FrontKiosk = 0x7f120253;
    }
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules;
    public static int data_extraction_rules;
    public static int file_paths;

    static {
      backup_rules = 0x7f140000;
      data_extraction_rules = 0x7f140001;
      file_paths = 0x7f140002;
    }
  }
}
