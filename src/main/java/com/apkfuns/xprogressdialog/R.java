package com.apkfuns.xprogressdialog;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int heartColor = 2130968953;
  }
  public static final class dimen {
    private dimen() {}

    public static final int padding_dialog_bg = 2131165529;
    public static final int spot_progress_margin = 2131165550;
    public static final int spot_progress_spot_size = 2131165551;
    public static final int spot_progress_width = 2131165552;
  }
  public static final class drawable {
    private drawable() {}

    public static final int bg_dialog = 2131231020;
    public static final int spot = 2131233223;
  }
  public static final class id {
    private id() {}

    public static final int message = 2131298423;
    /** 进度相关 */
    public static final int progress = 2131298701;
  }
  public static final class layout {
    private layout() {}

    public static final int view_xprogressdialog_circle_progress = 2131428341;
    public static final int view_xprogressdialog_heart_progress = 2131428342;
    public static final int view_xprogressdialog_spot = 2131428343;
  }
  public static final class styleable {
    private styleable() {}

    public static final int[] HeartProgressView = {
      2130968953
    };
    public static final int HeartProgressView_heartColor = 0;
  }
  public static final class style {
    private style() {}

    public static final int dialog_msg_text = 2131755614;
  }
}
