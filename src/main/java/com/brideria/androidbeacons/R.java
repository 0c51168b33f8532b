package com.brideria.androidbeacons;

public final class R {
    private R() {}

    public static final class attr {
        /**
         * <p>May be a floating point value, such as "<code>1.2</code>".
         */
        public static final int alpha = 0x7f04002e;
        public static final int coordinatorLayoutStyle = 0x7f0400a3;
        /**
         * <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int font = 0x7f0400f4;
        /**
         * <p>Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character;
         */
        public static final int fontProviderAuthority = 0x7f0400f6;
        /**
         * <p>Must be a reference to an array resource.
         * This may be an array of strings or an array of arrays of strings.
         */
        public static final int fontProviderCerts = 0x7f0400f7;
        /**
         * <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fontProviderFetchStrategy = 0x7f0400f8;
        /**
         * <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fontProviderFetchTimeout = 0x7f0400f9;
        /**
         * <p>Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character;
         */
        public static final int fontProviderPackage = 0x7f0400fa;
        /**
         * <p>Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character;
         */
        public static final int fontProviderQuery = 0x7f0400fb;
        /**
         * <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fontStyle = 0x7f0400fc;
        /**
         * <p>May be an integer value, such as "<code>100</code>".
         */
        public static final int fontWeight = 0x7f0400fd;
        /**
         * <p>Must be a reference to an array resource.
         * This may be an array of strings or an array of arrays of strings.
         */
        public static final int keylines = 0x7f0401a8;
        public static final int layout_anchor = 0x7f0401ab;
        public static final int layout_anchorGravity = 0x7f0401ac;
        public static final int layout_behavior = 0x7f0401ae;
        public static final int layout_dodgeInsetEdges = 0x7f0401da;
        public static final int layout_insetEdge = 0x7f0401e4;
        public static final int layout_keyline = 0x7f0401e5;
        public static final int statusBarBackground = 0x7f0402f9;

        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f060295;
        public static final int notification_icon_bg_color = 0x7f060296;
        public static final int notification_material_background_media_default_color = 0x7f060297;
        public static final int primary_text_default_material_dark = 0x7f06029f;
        public static final int ripple_material_light = 0x7f0602b3;
        public static final int secondary_text_default_material_dark = 0x7f0602c3;
        public static final int secondary_text_default_material_light = 0x7f0602c4;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07008b;
        public static final int compat_button_inset_vertical_material = 0x7f07008c;
        public static final int compat_button_padding_horizontal_material = 0x7f07008d;
        public static final int compat_button_padding_vertical_material = 0x7f07008e;
        public static final int compat_control_corner_material = 0x7f07008f;
        public static final int notification_action_icon_size = 0x7f07014a;
        public static final int notification_action_text_size = 0x7f07014b;
        public static final int notification_big_circle_margin = 0x7f07014c;
        public static final int notification_content_margin_start = 0x7f07014d;
        public static final int notification_large_icon_height = 0x7f07014e;
        public static final int notification_large_icon_width = 0x7f07014f;
        public static final int notification_main_column_padding_top = 0x7f070150;
        public static final int notification_media_narrow_margin = 0x7f070151;
        public static final int notification_right_icon_size = 0x7f070152;
        public static final int notification_right_side_padding_top = 0x7f070153;
        public static final int notification_small_icon_background_padding = 0x7f070154;
        public static final int notification_small_icon_size_as_large = 0x7f070155;
        public static final int notification_subtext_size = 0x7f070156;
        public static final int notification_top_pad = 0x7f070157;
        public static final int notification_top_pad_large_text = 0x7f070158;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0808f7;
        public static final int notification_bg = 0x7f0808f8;
        public static final int notification_bg_low = 0x7f0808f9;
        public static final int notification_bg_low_normal = 0x7f0808fa;
        public static final int notification_bg_low_pressed = 0x7f0808fb;
        public static final int notification_bg_normal = 0x7f0808fc;
        public static final int notification_bg_normal_pressed = 0x7f0808fd;
        public static final int notification_icon_background = 0x7f0808fe;
        public static final int notification_template_icon_bg = 0x7f0808ff;
        public static final int notification_template_icon_low_bg = 0x7f080900;
        public static final int notification_tile_bg = 0x7f080901;
        public static final int notify_panel_notification_icon_bg = 0x7f080902;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 0x7f090025;
        public static final int action_container = 0x7f09002f;
        public static final int action_divider = 0x7f090031;
        public static final int action_image = 0x7f090032;
        public static final int action_text = 0x7f090040;
        public static final int actions = 0x7f090042;
        public static final int async = 0x7f0900d3;
        public static final int blocking = 0x7f090148;
        public static final int bottom = 0x7f09014c;
        public static final int cancel_action = 0x7f0901c6;
        public static final int chronometer = 0x7f090268;
        public static final int end = 0x7f0904d3;
        public static final int end_padder = 0x7f0904d5;
        public static final int forever = 0x7f090526;
        public static final int icon = 0x7f09062a;
        public static final int icon_group = 0x7f09062b;
        public static final int info = 0x7f0906e1;
        public static final int italic = 0x7f090712;
        public static final int left = 0x7f090799;
        public static final int line1 = 0x7f0907a2;
        public static final int line3 = 0x7f0907a4;
        public static final int media_actions = 0x7f09083e;
        public static final int none = 0x7f090909;
        public static final int normal = 0x7f09090a;
        public static final int notification_background = 0x7f090911;
        public static final int notification_main_column = 0x7f090912;
        public static final int notification_main_column_container = 0x7f090913;
        public static final int right = 0x7f090a34;
        public static final int right_icon = 0x7f090a36;
        public static final int right_side = 0x7f090a38;
        public static final int start = 0x7f090b8f;
        public static final int status_bar_latest_event_content = 0x7f090b9f;
        public static final int tag_transition_group = 0x7f090bdb;
        public static final int text = 0x7f090bf1;
        public static final int text2 = 0x7f090bf3;
        public static final int time = 0x7f090c02;
        public static final int title = 0x7f090c1a;
        public static final int top = 0x7f090c33;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a000b;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b02ec;
        public static final int notification_action_tombstone = 0x7f0b02ed;
        public static final int notification_media_action = 0x7f0b02ee;
        public static final int notification_media_cancel_action = 0x7f0b02ef;
        public static final int notification_template_big_media = 0x7f0b02f0;
        public static final int notification_template_big_media_custom = 0x7f0b02f1;
        public static final int notification_template_big_media_narrow = 0x7f0b02f2;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b02f3;
        public static final int notification_template_custom_big = 0x7f0b02f4;
        public static final int notification_template_icon_group = 0x7f0b02f5;
        public static final int notification_template_lines_media = 0x7f0b02f6;
        public static final int notification_template_media = 0x7f0b02f7;
        public static final int notification_template_media_custom = 0x7f0b02f8;
        public static final int notification_template_part_chronometer = 0x7f0b02f9;
        public static final int notification_template_part_time = 0x7f0b02fa;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0f005b;
        public static final int status_bar_notification_info_overflow = 0x7f0f0989;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f1001a9;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f1001aa;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f1001ab;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1001ac;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f1001ad;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f1001ae;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f1001af;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f1001b0;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f1001b1;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f1001b2;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f100238;
        public static final int Widget_Compat_NotificationActionText = 0x7f100239;
        public static final int Widget_Support_CoordinatorLayout = 0x7f100247;

        private style() {}
    }

    public static final class styleable {
        /**
         * <p>Array of attributes used to style a ColorStateList. A ColorStateList
         * is defined in XML by an aapt <selector> element. Each item
         * within the selector can use either a single color value or reference to
         * another resource. When using a color value, you can specify the color
         * to use and an optional alpha modifier for that color. For example,
         * if your possible colors are those specified in R.color.my_colors, the
         * following selector can be defined:
         * <code>
         * <selector>
         *   <item android:color="@color/my_colors:red" />
         *   <item android:color="@color/my_colors:blue" android:alpha="0.5" />
         *   <item android:color="@color/my_colors:green" android:state_enabled="false" />
         * </selector></code>
         * <p>
         * <p>Includes the following attributes:</p>
         * <p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ColorStateListItem_alpha com.brideria.androidbeacons:alpha}</code></td><td>Default alpha for this color.</td></tr>
         * <tr><td><code>{@link #ColorStateListItem_android_alpha android:alpha}</code></td><td>This item's alpha modifier (0-1.0).</td></tr>
         * <tr><td><code>{@link #ColorStateListItem_android_color android:color}</code></td><td>The color to use if the states match.</td></tr>
         * </table>
         *
         * @see #ColorStateListItem_alpha
         * @see #ColorStateListItem_android_alpha
         * @see #ColorStateListItem_android_color
         */
        public static final int[] ColorStateListItem = {
                0x010101a5, 0x0101031f, 0x7f04002e
        };
        /**
         * <p>
         * Must be a value between 0 and 1.0, inclusive.
         *
         * @attr name com.brideria.androidbeacons:alpha
         */
        public static final int ColorStateListItem_alpha = 2;
        /**
         * <p>
         * Must be a value between 0 and 1.0, inclusive.
         *
         * @attr name android:alpha
         */
        public static final int ColorStateListItem_android_alpha = 1;
        /**
         * <p>
         * May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * <p>May be a reference to another resource, in the form
         * "<code>@[<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme
         * attribute in the form
         * "<code>?[<i>package</i>:]<i>type</i>/<i>name</i></code>".
         *
         * @attr name android:color
         */
        public static final int ColorStateListItem_android_color = 0;
        /**
         * Attributes for a CoordinatorLayout
         * <p>
         * <p>Includes the following attributes:</p>
         * <p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CoordinatorLayout_keylines com.brideria.androidbeacons:keylines}</code></td><td>An array of color resources to use as key lines.</td></tr>
         * <tr><td><code>{@link #CoordinatorLayout_statusBarBackground com.brideria.androidbeacons:statusBarBackground}</code></td><td></td></tr>
         * </table>
         *
         * @see #CoordinatorLayout_keylines
         * @see #CoordinatorLayout_statusBarBackground
         */
        public static final int[] CoordinatorLayout = {
                0x7f0401a8, 0x7f0402f9
        };
        /**
         * <p>
         * Must be a reference to an array resource.
         * This may be an array of strings or an array of arrays of strings.
         *
         * @attr name com.brideria.androidbeacons:keylines
         */
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**
         * Attributes for CoordinatorLayout's children
         * <p>
         * <p>Includes the following attributes:</p>
         * <p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CoordinatorLayout_Layout_android_layout_gravity android:layout_gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoordinatorLayout_Layout_layout_anchor com.brideria.androidbeacons:layout_anchor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoordinatorLayout_Layout_layout_anchorGravity com.brideria.androidbeacons:layout_anchorGravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoordinatorLayout_Layout_layout_behavior com.brideria.androidbeacons:layout_behavior}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoordinatorLayout_Layout_layout_dodgeInsetEdges com.brideria.androidbeacons:layout_dodgeInsetEdges}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoordinatorLayout_Layout_layout_insetEdge com.brideria.androidbeacons:layout_insetEdge}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoordinatorLayout_Layout_layout_keyline com.brideria.androidbeacons:layout_keyline}</code></td><td></td></tr>
         * </table>
         *
         * @see #CoordinatorLayout_Layout_android_layout_gravity
         * @see #CoordinatorLayout_Layout_layout_anchor
         * @see #CoordinatorLayout_Layout_layout_anchorGravity
         * @see #CoordinatorLayout_Layout_layout_behavior
         * @see #CoordinatorLayout_Layout_layout_dodgeInsetEdges
         * @see #CoordinatorLayout_Layout_layout_insetEdge
         * @see #CoordinatorLayout_Layout_layout_keyline
         */
        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f0401ab, 0x7f0401ac, 0x7f0401ae, 0x7f0401da, 0x7f0401e4, 0x7f0401e5
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * Specifies font using a font provider
         * The following attributes can be specified with font files from fonts.xml:
         * - android:font
         * - android:fontStyle
         * - android:fontWeight
         * <p>
         * Alternatively, the following attributes can be used for downloadable fonts:
         * - fontProviderPackage
         * - fontProviderQuery
         * <p>
         * The following attributes are used for verifying that downloadable font has not been tampered
         * with.
         * - fontProviderCerts
         * <p>
         * All above attributes are optional.
         * <p>
         * <p>Includes the following attributes:</p>
         * <p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderAuthority com.brideria.androidbeacons:fontProviderAuthority}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderCerts com.brideria.androidbeacons:fontProviderCerts}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy com.brideria.androidbeacons:fontProviderFetchStrategy}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout com.brideria.androidbeacons:fontProviderFetchTimeout}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderPackage com.brideria.androidbeacons:fontProviderPackage}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderQuery com.brideria.androidbeacons:fontProviderQuery}</code></td><td></td></tr>
         * </table>
         *
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = {
                0x7f0400f6, 0x7f0400f7, 0x7f0400f8, 0x7f0400f9,
                0x7f0400fa, 0x7f0400fb
        };
        /**
         * <p>
         * Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character;
         * <p>The authority of the Font Provider to be used for the request.
         * @attr name com.brideria.androidbeacons:fontProviderAuthority
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>
         * Must be a reference to an array resource.
         * This may be an array of strings or an array of arrays of strings.
         * <p>The sets of hashes for the certificates the provider should be signed with. This is
         * used to verify the identity of the provider, and is only required if the provider is not
         * part of the system image. This is a list of one or more sets of hashes, each hash is in
         * Base64 encoding. Each set is surrounded by the <array> element, and the separate sets are
         * separated by <array> elements. If there are multiple sets, the provider must be
         * signed with a certificate that matches any of the sets.
         * @attr name com.brideria.androidbeacons:fontProviderCerts
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <p>
         * May be an integer value, such as "<code>100</code>".
         * <p>The strategy to be used for fetching font.
         * @attr name com.brideria.androidbeacons:fontProviderFetchStrategy
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <p>
         * May be an integer value, such as "<code>100</code>".
         * <p>The maximum time to block until the font is fetched.
         * @attr name com.brideria.androidbeacons:fontProviderFetchTimeout
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <p>
         * Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character;
         * <p>The package for the Font Provider to be used for the request. This is used
         * to verify the identity of the provider.
         * @attr name com.brideria.androidbeacons:fontProviderPackage
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <p>
         * Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character;
         * <p>The query to be sent over to the provider. It is used to request a specific
         * font family.
         * @attr name com.brideria.androidbeacons:fontProviderQuery
         */
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Specifies font using a font provider
         * The following attributes can be specified with font files from fonts.xml:
         * - android:font
         * - android:fontStyle
         * - android:fontWeight
         * <p>
         * Alternatively, the following attributes can be used for downloadable fonts:
         * - fontProviderPackage
         * - fontProviderQuery
         * <p>
         * The following attributes are used for verifying that downloadable font has not been tampered
         * with.
         * - fontProviderCerts
         * <p>
         * All above attributes are optional.
         * <p>
         * <p>Includes the following attributes:</p>
         * <p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_font android:font}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontStyle android:fontStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontWeight android:fontWeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_font com.brideria.androidbeacons:font}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontStyle com.brideria.androidbeacons:fontStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontWeight com.brideria.androidbeacons:fontWeight}</code></td><td></td></tr>
         * </table>
         *
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontWeight
         */
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0400f4,
                0x7f0400fc, 0x7f0400fd
        };
        /**
         * <p>
         * Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * <p>Reference to a font resource.
         * @attr name android:font
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>
         * May be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>normal</code></td><td>0</td><td></td></tr>
         * <tr><td><code>italic</code></td><td>1</td><td></td></tr>
         * </table>
         * <p>The style of the font(italic versus normal). If not provided, normal is assumed.
         * @attr name android:fontStyle
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>
         * May be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>normal</code></td><td>0</td><td></td></tr>
         * <tr><td><code>bold</code></td><td>1</td><td></td></tr>
         * </table>
         * <p>The weight of the font. If not provided, normal is assumed.
         * @attr name android:fontWeight
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * <p>
         * Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         * or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         * @attr name com.brideria.androidbeacons:font
         */
        public static final int FontFamilyFont_font = 3;
        /**
         * <p>
         * May be an integer value, such as "<code>100</code>".
         * @attr name com.brideria.androidbeacons:fontStyle
         */
        public static final int FontFamilyFont_fontStyle = 4;
        /**
         * <p>
         * May be an integer value, such as "<code>100</code>".
         * @attr name com.brideria.androidbeacons:fontWeight
         */
        public static final int FontFamilyFont_fontWeight = 5;

        private styleable() {}
    }
}
