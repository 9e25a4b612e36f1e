package com.simplealertdialog;

public final class R {
	public static final class attr {
		/**
		 * Main alert dialog style.
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int simpleAlertDialogStyle = 0x7f010029;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadBackgroundBottom = 0x7f010037;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadBackgroundFull = 0x7f010034;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadBackgroundMiddle = 0x7f010036;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadBackgroundTop = 0x7f010035;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadButtonTextStyle = 0x7f01002c;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadButtonTopDividerBackground = 0x7f010032;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadButtonVerticalDividerBackground = 0x7f010033;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadListChoiceIndicatorSingle = 0x7f010031;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadListItemTextStyle = 0x7f01002d;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadListSelectorBackground = 0x7f01002e;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadTitleSeparatorBackground = 0x7f01002f;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadTitleSeparatorHeight = 0x7f010030;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadTitleTextStyle = 0x7f01002a;
		/**
		 * <p>
		 * Must be a reference to another resource, in the form "
		 * <code>@[+][package:]type:name</code>" or to a theme attribute in the
		 * form "
		 * <code>?[package:][type:]name</code>".
		 */
		public static final int sadMessageTextStyle = 0x7f01002b;
	}

	public static final class color {
		public static final int sad__black = 0x7f090013;
		public static final int sad__white = 0x7f090012;
		public static final int sad__holo_blue = 0x7f090011;
		public static final int sad__holo_dark_divider = 0x7f090014;
		public static final int sad__holo_light_divider = 0x7f090015;
	}

	public static final class dimen {
		public static final int sad__simple_list_item_padding_left = 0x7f0c000f;
		public static final int sad__simple_list_item_padding_right = 0x7f0c0010;
		public static final int sad__dialog_title_separator_height = 0x7f0c000e;
		public static final int sad__dialog_title_height = 0x7f0c000d;
	}

	public static final class drawable {
		public static final int sad__dialog_full_holo_dark = 0x7f020184;
		public static final int sad__btn_radio_off_holo_light = 0x7f020175;
		public static final int sad__list_focused_holo = 0x7f02018a;
		public static final int sad__dialog_bottom_holo_dark = 0x7f020182;
		public static final int sad__list_pressed_jb_holo = 0x7f020190;
		public static final int sad__btn_radio_off_holo_dark = 0x7f020174;
		public static final int sad__dialog_top_holo_light = 0x7f020189;
		public static final int sad__list_pressed_holo_dark = 0x7f02018e;
		public static final int sad__list_longpressed_holo_light = 0x7f02018d;
		public static final int sad__list_longpressed_holo = 0x7f02018b;
		public static final int sad__list_selector_focused_holo_light = 0x7f020198;
		public static final int sad__list_selector_focused_holo_dark = 0x7f020197;
		public static final int sad__btn_radio_off_focused_holo_light = 0x7f020173;
		public static final int sad__dialog_top_holo_dark = 0x7f020188;
		public static final int sad__btn_radio_on_disabled_focused_holo_dark = 0x7f020178;
		public static final int sad__list_pressed_holo_light = 0x7f02018f;
		public static final int sad__list_selector_jb_holo_light = 0x7f02019c;
		public static final int sad__list_selector_jb_holo_dark = 0x7f02019b;
		public static final int sad__btn_radio_off_focused_holo_dark = 0x7f020172;
		public static final int sad__dialog_full_holo_light = 0x7f020185;
		public static final int sad__list_longpressed_holo_dark = 0x7f02018c;
		public static final int sad__btn_radio_on_pressed_holo_light = 0x7f020181;
		public static final int sad__list_selector_disabled_holo_dark = 0x7f020195;
		public static final int sad__list_selector_disabled_holo_light = 0x7f020196;
		public static final int sad__dialog_middle_holo_dark = 0x7f020186;
		public static final int sad__list_selector_background_transition_holo_light = 0x7f020192;
		public static final int sad__list_selector_background_transition_holo_dark = 0x7f020191;
		public static final int sad__list_selector_holo_dark = 0x7f020199;
		public static final int sad__btn_radio_on_disabled_holo_dark = 0x7f02017a;
		public static final int sad__btn_radio_on_focused_holo_light = 0x7f02017d;
		public static final int sad__dialog_middle_holo_light = 0x7f020187;
		public static final int sad__dialog_bottom_holo_light = 0x7f020183;
		public static final int sad__btn_radio_on_focused_holo_dark = 0x7f02017c;
		public static final int sad__btn_radio_on_holo_light = 0x7f02017f;
		public static final int sad__btn_radio_off_disabled_holo_dark = 0x7f020170;
		public static final int sad__btn_radio_off_disabled_holo_light = 0x7f020171;
		public static final int sad__list_selector_background_transition_jb_holo_light = 0x7f020194;
		public static final int sad__btn_radio_on_pressed_holo_dark = 0x7f020180;
		public static final int sad__btn_radio_on_disabled_holo_light = 0x7f02017b;
		public static final int sad__btn_radio_on_holo_dark = 0x7f02017e;
		public static final int sad__btn_radio_off_pressed_holo_light = 0x7f020177;
		public static final int sad__btn_radio_off_disabled_focused_holo_dark = 0x7f02016e;
		public static final int sad__btn_radio_off_disabled_focused_holo_light = 0x7f02016f;
		public static final int sad__btn_radio_off_pressed_holo_dark = 0x7f020176;
		public static final int sad__btn_radio_on_disabled_focused_holo_light = 0x7f020179;
		public static final int sad__list_selector_background_transition_jb_holo_dark = 0x7f020193;
		public static final int sad__btn_radio_holo_dark = 0x7f02016c;
		public static final int sad__btn_radio_holo_light = 0x7f02016d;
		public static final int sad__list_selector_holo_light = 0x7f02019a;
	}

	public static final class id {
		public static final int header = 0x7f0701a2;
		public static final int list = 0x7f0701aa;
		public static final int icon = 0x7f0701a3;
		public static final int body = 0x7f0701a7;
		public static final int message = 0x7f0701a8;
		public static final int fill_parent = 0x7f070009;
		public static final int view = 0x7f0701a9;
		public static final int button_positive_label = 0x7f0701ae;
		public static final int button_divider_top = 0x7f0701ab;
		public static final int wrap_content = 0x7f07000b;
		public static final int button_positive = 0x7f0701ad;
		public static final int button_negative_label = 0x7f0701b1;
		public static final int title = 0x7f0701a4;
		public static final int button_divider = 0x7f0701af;
		public static final int footer = 0x7f0701ac;
		public static final int bar_wrapper = 0x7f0701a5;
		public static final int button_negative = 0x7f0701b0;
		public static final int bar = 0x7f0701a6;
		public static final int match_parent = 0x7f07000a;
	}

	public static final class layout {
		public static final int sad__dialog_simple_footer = 0x7f030054;
		public static final int sad__dialog_simple = 0x7f030053;
	}

	public static final class string {
		public static final int sad__icon_description = 0x7f080001;
	}

	public static final class style {
		public static final int TextAppearance_SimpleAlertDialog_Light_Widget = 0x7f060011;
		public static final int TextAppearance_SimpleAlertDialog_Light_Widget_ListItem = 0x7f060015;
		public static final int TextAppearance_SimpleAlertDialog_Light_Widget_Title = 0x7f060012;
		public static final int TextAppearance_SimpleAlertDialog_Light_Widget_Button = 0x7f060014;
		public static final int TextAppearance_SimpleAlertDialog_Widget_ListItem = 0x7f06000f;
		public static final int TextAppearance_SimpleAlertDialog_Widget_Title = 0x7f06000c;
		public static final int TextAppearance_SimpleAlertDialog_Light_Widget_Message = 0x7f060013;
		public static final int Theme_SimpleAlertDialogBase_Light = 0x7f060019;
		public static final int TextAppearance = 0x7f060009;
		public static final int Theme_SimpleAlertDialogBase = 0x7f060017;
		public static final int Theme_SimpleAlertDialog_Light = 0x7f06001a;
		public static final int TextAppearance_SimpleAlertDialog_Widget_Message = 0x7f06000d;
		public static final int Theme_SimpleAlertDialog = 0x7f060018;
		public static final int Theme = 0x7f060016;
		public static final int TextAppearance_SimpleAlertDialog_Widget = 0x7f06000b;
		public static final int TextAppearance_SimpleAlertDialog_Light = 0x7f060010;
		public static final int TextAppearance_SimpleAlertDialog_Widget_Button = 0x7f06000e;
		public static final int TextAppearance_SimpleAlertDialog = 0x7f06000a;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a SimpleAlertDialogStyle.
		 * <p>
		 * Includes the following attributes:
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadBackgroundBottom com.simplealertdialog:sadBackgroundBottom}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadBackgroundFull com.simplealertdialog:sadBackgroundFull}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadBackgroundMiddle com.simplealertdialog:sadBackgroundMiddle}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadBackgroundTop com.simplealertdialog:sadBackgroundTop}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadButtonTextStyle com.simplealertdialog:sadButtonTextStyle}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadButtonTopDividerBackground com.simplealertdialog:sadButtonTopDividerBackground}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadButtonVerticalDividerBackground com.simplealertdialog:sadButtonVerticalDividerBackground}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadListChoiceIndicatorSingle com.simplealertdialog:sadListChoiceIndicatorSingle}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadListItemTextStyle com.simplealertdialog:sadListItemTextStyle}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadListSelectorBackground com.simplealertdialog:sadListSelectorBackground}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadMessageTextStyle com.simplealertdialog:sadMessageTextStyle}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadTitleSeparatorBackground com.simplealertdialog:sadTitleSeparatorBackground}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadTitleSeparatorHeight com.simplealertdialog:sadTitleSeparatorHeight}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialogStyle_sadTitleTextStyle com.simplealertdialog:sadTitleTextStyle}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #SimpleAlertDialogStyle_sadBackgroundBottom
		 * @see #SimpleAlertDialogStyle_sadBackgroundFull
		 * @see #SimpleAlertDialogStyle_sadBackgroundMiddle
		 * @see #SimpleAlertDialogStyle_sadBackgroundTop
		 * @see #SimpleAlertDialogStyle_sadButtonTextStyle
		 * @see #SimpleAlertDialogStyle_sadButtonTopDividerBackground
		 * @see #SimpleAlertDialogStyle_sadButtonVerticalDividerBackground
		 * @see #SimpleAlertDialogStyle_sadListChoiceIndicatorSingle
		 * @see #SimpleAlertDialogStyle_sadListItemTextStyle
		 * @see #SimpleAlertDialogStyle_sadListSelectorBackground
		 * @see #SimpleAlertDialogStyle_sadMessageTextStyle
		 * @see #SimpleAlertDialogStyle_sadTitleSeparatorBackground
		 * @see #SimpleAlertDialogStyle_sadTitleSeparatorHeight
		 * @see #SimpleAlertDialogStyle_sadTitleTextStyle
		 */
		public static final int[] SimpleAlertDialogStyle = { 0x7f01002a,
				0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
				0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
				0x7f010035, 0x7f010036, 0x7f010037 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadBackgroundBottom}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadBackgroundBottom
		 */
		public static final int SimpleAlertDialogStyle_sadBackgroundBottom = 13;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadBackgroundFull}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadBackgroundFull
		 */
		public static final int SimpleAlertDialogStyle_sadBackgroundFull = 10;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadBackgroundMiddle}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadBackgroundMiddle
		 */
		public static final int SimpleAlertDialogStyle_sadBackgroundMiddle = 12;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadBackgroundTop}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadBackgroundTop
		 */
		public static final int SimpleAlertDialogStyle_sadBackgroundTop = 11;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadButtonTextStyle}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadButtonTextStyle
		 */
		public static final int SimpleAlertDialogStyle_sadButtonTextStyle = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadButtonTopDividerBackground}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadButtonTopDividerBackground
		 */
		public static final int SimpleAlertDialogStyle_sadButtonTopDividerBackground = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadButtonVerticalDividerBackground}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadButtonVerticalDividerBackground
		 */
		public static final int SimpleAlertDialogStyle_sadButtonVerticalDividerBackground = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadListChoiceIndicatorSingle}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadListChoiceIndicatorSingle
		 */
		public static final int SimpleAlertDialogStyle_sadListChoiceIndicatorSingle = 7;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadListItemTextStyle}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadListItemTextStyle
		 */
		public static final int SimpleAlertDialogStyle_sadListItemTextStyle = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadListSelectorBackground}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadListSelectorBackground
		 */
		public static final int SimpleAlertDialogStyle_sadListSelectorBackground = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadMessageTextStyle}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadMessageTextStyle
		 */
		public static final int SimpleAlertDialogStyle_sadMessageTextStyle = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadTitleSeparatorBackground}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadTitleSeparatorBackground
		 */
		public static final int SimpleAlertDialogStyle_sadTitleSeparatorBackground = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadTitleSeparatorHeight}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadTitleSeparatorHeight
		 */
		public static final int SimpleAlertDialogStyle_sadTitleSeparatorHeight = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#sadTitleTextStyle}
		 * attribute's value can be found in the {@link #SimpleAlertDialogStyle}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:sadTitleTextStyle
		 */
		public static final int SimpleAlertDialogStyle_sadTitleTextStyle = 0;
		/**
		 * Attributes that can be used with a SimpleAlertDialog.
		 * <p>
		 * Includes the following attributes:
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SimpleAlertDialog_simpleAlertDialogStyle com.simplealertdialog:simpleAlertDialogStyle}</code>
		 * </td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #SimpleAlertDialog_simpleAlertDialogStyle
		 */
		public static final int[] SimpleAlertDialog = { 0x7f010029 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.simplealertdialog.R.attr#simpleAlertDialogStyle}
		 * attribute's value can be found in the {@link #SimpleAlertDialog}
		 * array.
		 * 
		 * @attr name com.simplealertdialog:simpleAlertDialogStyle
		 */
		public static final int SimpleAlertDialog_simpleAlertDialogStyle = 0;
	}
}
