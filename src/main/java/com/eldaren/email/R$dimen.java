/*
 * Holds named int constants, one per dimension value, that other code uses in place of the
 * dimension itself. The class is final and has only static fields, so it works purely as a lookup
 * table of identifiers, with no state or behavior; nothing here reads or combines the values. Each
 * field is a static final int set to a literal, so the Java compiler copies the value into every
 * class that reads it, and changing a number here has no effect on those callers until they are
 * recompiled too.
 */
package com.eldaren.email;

/**
 * The 86 fields hold 86 distinct values that form one gap-free run from 2131361792 to 2131361877,
 * but they are not declared in numeric order; for example the first field, 2131361861, sits 69
 * above the lowest value.
 */
public final class R$dimen {
    /**
     * A new entry needs a value not already in the run, because two names sharing one number would
     * resolve to the same dimension.
     */
    public static final int minimum_width_wide_mode = 2131361861;
    public static final int setup_item_inset_left = 2131361859;
    public static final int setup_item_inset_right = 2131361860;
    public static final int settings_group_margin_bottom = 2131361858;
    public static final int settings_group_margin_top = 2131361857;
    public static final int settings_buttons_padding_bottom = 2131361856;
    public static final int settings_buttons_padding_top = 2131361855;
    public static final int button_minWidth = 2131361838;
    public static final int setting_button_min_height = 2131361836;
    public static final int setting_item_min_height = 2131361835;
    public static final int shadow_width = 2131361833;
    public static final int menu_item_arrow_padding = 2131361832;
    /**
     * This field holds 2131361793, one above the SquareTheme_ title size declared further down,
     * which has the lowest value in the class.
     */
    public static final int JadeTheme_actionbar_title_textsize = 2131361793;
    /**
     * Every value from 2131361792 to 2131361825, except the JadeTheme_ entry's 2131361793, belongs
     * to a SquareTheme_ name, even though those names are spread across the whole class.
     */
    public static final int SquareTheme_message_list_badge_margin = 2131361800;
    public static final int SquareTheme_message_list_item_rightarrow_width = 2131361813;
    public static final int SquareTheme_message_list_item_rightarrow_padding = 2131361812;
    public static final int SquareTheme_message_list_item_checkbox_padding_right = 2131361810;
    public static final int SquareTheme_message_list_item_checkbox_padding_left = 2131361809;
    public static final int SquareTheme_message_list_item_readstate_padding = 2131361808;
    public static final int SquareTheme_message_list_item_snippet_fontsize = 2131361807;
    public static final int SquareTheme_message_list_item_subject_fontsize = 2131361806;
    public static final int SquareTheme_message_list_item_sender_fontsize = 2131361805;
    public static final int SquareTheme_message_list_item_date_fontsize = 2131361804;
    public static final int SquareTheme_message_list_item_conversationcount_fontsize = 2131361803;
    public static final int SquareTheme_message_list_item_conversationcount_height = 2131361802;
    public static final int SquareTheme_actionbar_title_textsize = 2131361792;
    public static final int header_footer_left_right_padding = 2131361829;
    public static final int header_footer_top_bottom_padding = 2131361830;
    public static final int slidingmenu_offset = 2131361831;
    public static final int indicator_right_padding = 2131361826;
    public static final int indicator_corner_radius = 2131361827;
    public static final int indicator_internal_padding = 2131361828;
    public static final int SquareTheme_message_list_item_height = 2131361799;
    public static final int SquareTheme_message_list_label_item_height = 2131361798;
    public static final int SquareTheme_message_list_label_item_label_margin_left = 2131361817;
    /**
     * This field holds 2131361797, just below the label item height at 2131361798 and the item
     * height at 2131361799 declared above it.
     */
    public static final int SquareTheme_message_list_item_height_calibration = 2131361797;
    public static final int SquareTheme_message_list_item_conversationcount_width = 2131361801;
    public static final int SquareTheme_key_value_padding = 2131361818;
    public static final int SquareTheme_message_list_label_item_label_text_size = 2131361816;
    public static final int SquareTheme_group_item_padding_vertical = 2131361820;
    public static final int SquareTheme_group_item_padding_horizontal = 2131361819;
    /**
     * These three fields take consecutive values, 2131361852 to 2131361854, rising in the order
     * they are declared.
     */
    public static final int setup_fragment_padding_top = 2131361852;
    public static final int setup_fragment_padding_left = 2131361853;
    public static final int setup_fragment_padding_right = 2131361854;
    public static final int compose_add_attachment_margin_bottom = 2131361851;
    public static final int compose_add_attachment_margin_right = 2131361850;
    public static final int message_compose_margin_content = 2131361849;
    public static final int message_compose_margin = 2131361848;
    /**
     * From here the values fall by one per line down to 2131361839. default_min_height then skips
     * to 2131361837, because button_minWidth already holds 2131361838.
     */
    public static final int settings_fragment_padding_right = 2131361847;
    public static final int settings_fragment_padding_left = 2131361846;
    public static final int settings_fragment_padding_top = 2131361845;
    public static final int error_message_height = 2131361844;
    public static final int message_header_row_min_height = 2131361843;
    public static final int message_header_row_padding_vertical = 2131361842;
    public static final int message_header_name_margin = 2131361841;
    public static final int message_list_item_color_tip_height = 2131361840;
    public static final int message_list_item_color_tip_width = 2131361839;
    public static final int default_min_height = 2131361837;
    /**
     * The chip_ entries take 2131361869 through 2131361872, and select_all's 2131361868 sits
     * directly below them despite its different prefix.
     */
    public static final int chip_unselected_height = 2131361871;
    public static final int chip_height = 2131361870;
    public static final int chip_padding = 2131361869;
    public static final int select_all = 2131361868;
    public static final int chip_text_size = 2131361872;
    public static final int line_spacing_extra = 2131361873;
    /**
     * tree_indent holds the highest value, 2131361877, which ends the run.
     */
    public static final int tree_indent = 2131361877;
    public static final int message_view_address_vertical_padding = 2131361875;
    public static final int message_view_address_margin = 2131361874;
    public static final int message_view_address_margin_top = 2131361876;
    /**
     * This entry and the ones through wide_subject_font_size hold 2131361862 to 2131361867,
     * directly after minimum_width_wide_mode's 2131361861.
     */
    public static final int conversatrion_cout_margin_top = 2131361862;
    public static final int checkmark_left_margin_wide = 2131361863;
    public static final int date_region_width_wide = 2131361864;
    public static final int SquareTheme_message_view_header_height = 2131361821;
    public static final int SquareTheme_message_view_badge_width = 2131361822;
    public static final int SquareTheme_message_view_badge_height = 2131361823;
    public static final int SquareTheme_message_view_badge_leftmargin = 2131361824;
    public static final int SquareTheme_message_view_badge_rightmargin = 2131361825;
    public static final int wide_senders_font_size = 2131361866;
    public static final int SquareTheme_listview_header_height = 2131361794;
    public static final int wide_subject_font_size = 2131361867;
    public static final int star_right_margin_wide = 2131361865;
    public static final int SquareTheme_listview_header_multiedit_height = 2131361795;
    public static final int SquareTheme_listview_header_searchicon_margin = 2131361796;
    public static final int SquareTheme_message_list_item_text_rightmargin_begin = 2131361814;
    public static final int SquareTheme_message_list_item_text_rightmargin_end = 2131361815;
    public static final int SquareTheme_message_list_item_checkbox_width = 2131361811;
    /**
     * Although it is declared last, this field fills a slot in the middle of the run, 2131361834,
     * between shadow_width and setting_item_min_height. Declaration order therefore says nothing
     * about value order.
     */
    public static final int slidingmenu_padding = 2131361834;
}
