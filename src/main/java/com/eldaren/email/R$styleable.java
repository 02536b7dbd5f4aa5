/*
 * Groups custom view and theme attribute resource IDs into int arrays, each paired with one index
 * constant per entry that gives that entry's position in the array. Code passes an array to
 * obtainStyledAttributes and then reads the returned TypedArray with those indices. For example,
 * SlidingMenu_selectorDrawable is 13 and reads the fourteenth and last SlidingMenu entry. The
 * class holds only static constants and arrays. If an array changes and its indices are not
 * renumbered to match, reads return a different attribute's value.
 */
package com.eldaren.email;

/**
 * A final class with only static members, acting purely as a namespace for the attribute tables.
 */
public final class R$styleable {
    /**
     * Fourteen IDs listed in ascending order and read through the indices 0 to 13 below. Inserting
     * an ID in the middle would shift every later position, so each later index would read the
     * wrong attribute.
     */
    public static final int[] SlidingMenu = new int[] {
        0x7f010022,
        0x7f010023,
        0x7f010024,
        0x7f010025,
        0x7f010026,
        0x7f010027,
        0x7f010028,
        0x7f010029,
        0x7f01002a,
        0x7f01002b,
        0x7f01002c,
        0x7f01002d,
        0x7f01002e,
        0x7f01002f

    };
    /**
     * The TypedArray returned for this array keeps the array's order, so index 0 reads the first
     * ID. An unset attribute makes a TypedArray getter return the default the caller passes in.
     */
    public static final int SlidingMenu_mode = 0;
    public static final int SlidingMenu_viewAbove = 1;

    /**
     * Each SlidingMenu constant is read on its own; the positions 0 to 13 only mirror the order of
     * the array entries.
     */
    public static final int SlidingMenu_viewBehind = 2;

    public static final int SlidingMenu_behindOffset = 3;

    public static final int SlidingMenu_behindWidth = 4;

    public static final int SlidingMenu_behindScrollScale = 5;

    public static final int SlidingMenu_touchModeAbove = 6;

    public static final int SlidingMenu_touchModeBehind = 7;

    public static final int SlidingMenu_shadowDrawable = 8;

    public static final int SlidingMenu_shadowWidth = 9;

    public static final int SlidingMenu_fadeEnabled = 10;

    public static final int SlidingMenu_fadeDegree = 11;

    public static final int SlidingMenu_selectorEnabled = 12;

    /**
     * 13 is the last valid SlidingMenu index; 14 or more would fall outside the fourteen-entry
     * TypedArray.
     */
    public static final int SlidingMenu_selectorDrawable = 13;


    /* custom listView attributes for hierarchical data */
    public static final int[] TreeViewList = new int[]{
            0x7f010030,
            0x7f010031,
            0x7f010032,
            0x7f010033,
            0x7f010034,
            0x7f010035,
            0x7f010036,
            0x7f010037
    };
    /**
     * The first of eight TreeViewList indices, 0 to 7, which match the array positions one for
     * one.
     */
    public static final int TreeViewList_collapsible = 0;

    // The drawable to show for expanded state of item with children
    public static final int TreeViewList_src_expanded = 1;

    // The drawable to show for collapsed state of item with children
    public static final int TreeViewList_src_collapsed = 2;

    // The indent width of each depth level
    public static final int TreeViewList_indent_width = 3;

    /**
     * Index 4, the fifth TreeViewList entry, sits between the indent width at 3 and the indicator
     * gravity at 5.
     */
    public static final int TreeViewList_handle_trackball_press = 4;

    // The gravity of the indicator
    public static final int TreeViewList_indicator_gravity = 5;

    // The background of the area where the indicator is drawn
    public static final int TreeViewList_indicator_background = 6;

    // The background drawable for the entire row
    public static final int TreeViewList_row_background = 7;

    /**
     * A single-entry array, so DashLine_isVertical at 0 is its only valid index.
     */
    public static final int[] DashLine = new int[] {
        0x7f01003f
    };
    public static final int DashLine_isVertical = 0;

    /**
     * Forty theme attribute IDs in ascending order, read by the JadeThemeAttributes indices 0 to
     * 39, one per entry.
     */
    public static final int[] JadeThemeAttributes = new int[] {
        0x7f010061,
        0x7f010062,
        0x7f010063,
        0x7f010064,
        0x7f010065,
        0x7f010066,
        0x7f010067,
        0x7f010068,
        0x7f010069,
        0x7f01006a,
        0x7f01006b,
        0x7f01006c,
        0x7f01006d,
        0x7f01006e,
        0x7f01006f,
        0x7f010070,
        0x7f010071,
        0x7f010072,
        0x7f010073,
        0x7f010074,
        0x7f010075,
        0x7f010076,
        0x7f010077,
        0x7f010078,
        0x7f010079,
        0x7f01007a,
        0x7f01007b,
        0x7f01007c,
        0x7f01007d,
        0x7f01007e,
        0x7f01007f,
        0x7f010080,
        0x7f010081,
        0x7f010082,
        0x7f010083,
        0x7f010084,
        0x7f010085,
        0x7f010086,
        0x7f010087,
        0x7f010088
    };

    /**
     * Positions follow the array exactly. DialogStyle at 0 reads the first ID, and
     * group_item_padding_vertical at 39 reads the fortieth.
     */
    public static final int JadeThemeAttributes_DialogStyle = 0;

    public static final int JadeThemeAttributes_SettingCategoryStyle = 1;

    public static final int JadeThemeAttributes_SettingCategoryLabelStyle = 2;

    public static final int JadeThemeAttributes_SettingItemNameStyle = 3;

    public static final int JadeThemeAttributes_SettingItemValueStyle = 4;

    public static final int JadeThemeAttributes_SettingItemSubItemStyle = 5;

    public static final int JadeThemeAttributes_SettingGroup = 6;

    public static final int JadeThemeAttributes_SettingRightArrowStyle = 7;

    public static final int JadeThemeAttributes_textSecondaryStyle = 8;

    public static final int JadeThemeAttributes_ListItemBackground_drawable = 9;

    public static final int JadeThemeAttributes_ListItemBackground_color = 10;

    public static final int JadeThemeAttributes_actionbar_title_textsize = 11;

    public static final int JadeThemeAttributes_listview_header_height = 12;

    public static final int JadeThemeAttributes_listview_header_multiedit_height = 13;

    public static final int JadeThemeAttributes_listview_header_searchicon_margin = 14;

    /**
     * The height calibration entry at 15 and the item height at 20 are separate positions, each
     * read independently from the same TypedArray.
     */
    public static final int JadeThemeAttributes_message_list_item_height_calibration = 15;

    public static final int JadeThemeAttributes_message_list_item_divider = 16;

    public static final int JadeThemeAttributes_message_list_label_item_height = 17;

    public static final int JadeThemeAttributes_message_list_label_item_label_text_size = 18;

    public static final int JadeThemeAttributes_message_list_label_item_label_margin_left = 19;

    public static final int JadeThemeAttributes_message_list_item_height = 20;

    public static final int JadeThemeAttributes_message_list_badge_margin = 21;

    public static final int JadeThemeAttributes_message_list_item_conversationcount_width = 22;

    public static final int JadeThemeAttributes_message_list_item_conversationcount_height = 23;

    public static final int JadeThemeAttributes_message_list_item_conversationcount_fontsize = 24;

    public static final int JadeThemeAttributes_message_list_item_date_fontsize = 25;

    public static final int JadeThemeAttributes_message_list_item_sender_fontsize = 26;

    public static final int JadeThemeAttributes_message_list_item_subject_fontsize = 27;

    public static final int JadeThemeAttributes_message_list_item_snippet_fontsize = 28;

    public static final int JadeThemeAttributes_message_list_item_readstate_padding = 29;

    public static final int JadeThemeAttributes_message_list_item_checkbox_padding_left = 30;

    public static final int JadeThemeAttributes_message_list_item_checkbox_padding_right = 31;

    public static final int JadeThemeAttributes_message_list_item_checkbox_width = 32;

    public static final int JadeThemeAttributes_message_list_item_rightarrow_padding = 33;

    public static final int JadeThemeAttributes_message_list_item_rightarrow_width = 34;

    public static final int JadeThemeAttributes_message_list_item_text_rightmargin_begin = 35;

    public static final int JadeThemeAttributes_message_list_item_text_rightmargin_end = 36;

    public static final int JadeThemeAttributes_key_value_padding = 37;

    public static final int JadeThemeAttributes_group_item_padding_horizontal = 38;

    /**
     * The last index of the forty-entry array. A new theme attribute needs both an array entry and
     * a matching index, or its read falls past 39 and outside the TypedArray.
     */
    public static final int JadeThemeAttributes_group_item_padding_vertical = 39;

    /**
     * A one-entry table kept apart from Switch below, so Switch_Style_switchStyle at 0 indexes
     * this array and not Switch.
     */
    public static final int[] Switch_Style = new int [] {
            0x7f010092
    };

    public static final int Switch_Style_switchStyle = 0;

    /**
     * Thirteen chip attribute IDs, read in the same order by the RecipientEditTextView indices 0
     * to 12.
     */
    public static final int[] RecipientEditTextView = new int[]{
            0x7f010002,
            0x7f010003,
            0x7f010004,
            0x7f010005,
            0x7f010006,
            0x7f010007,
            0x7f010008,
            0x7f010009,
            0x7f01000a,
            0x7f01000b,
            0x7f01000c,
            0x7f01000d,
            0x7f01000e
    };
    /**
     * The invalid-chip background comes first at 0 and the plain chip background follows at 1. The
     * positions follow the array order, not the alphabetical or logical order of the names.
     */
    public static final int RecipientEditTextView_invalidChipBackground = 0;

    public static final int RecipientEditTextView_chipBackground = 1;

    public static final int RecipientEditTextView_chipBackgroundPressed = 2;

    public static final int RecipientEditTextView_chipDelete = 3;

    public static final int RecipientEditTextView_chipBackgroundPressedInvalid = 4;

    public static final int RecipientEditTextView_chipDeleteInvalid = 5;

    public static final int RecipientEditTextView_chipAlternatesLayout = 6;

    public static final int RecipientEditTextView_chipPadding = 7;

    public static final int RecipientEditTextView_chipHeight = 8;

    public static final int RecipientEditTextView_chipHeightUnSelected = 9;

    public static final int RecipientEditTextView_chipFontSize = 10;

    public static final int RecipientEditTextView_chipTextColor = 11;

    /**
     * 12 is the final RecipientEditTextView index for the thirteen-entry array.
     */
    public static final int RecipientEditTextView_invalidChipTextColor = 12;

    /**
     * Eight IDs read by the TextAppearance indices 0 to 7 in array order.
     */
    public static final int[] TextAppearance = new int[] {
            0x7f010051,
            0x7f010052,
            0x7f010053,
            0x7f010054,
            0x7f010055,
            0x7f010056,
            0x7f010057,
            0x7f010058
    };
    /**
     * textColor at 0 and textColorHighlight at 4 are distinct entries, not variants of one value.
     */
    public static final int TextAppearance_textColor = 0;

    public static final int TextAppearance_textSize = 1;

    public static final int TextAppearance_textStyle = 2;

    public static final int TextAppearance_typeface = 3;

    public static final int TextAppearance_textColorHighlight = 4;

    public static final int TextAppearance_textColorHint = 5;

    public static final int TextAppearance_textColorLink = 6;

    public static final int TextAppearance_textAllCaps = 7;


    /**
     * Eight Switch attribute IDs read by the indices 0 to 7. This table is distinct from
     * Switch_Style above, and each has its own index range.
     */
    public static final int[] Switch = new int[] {
            0x7f010049,
            0x7f01004a,
            0x7f01004b,
            0x7f01004c,
            0x7f01004d,
            0x7f01004e,
            0x7f01004f,
            0x7f010050
    };
    public static final int Switch_thumb = 0;

    public static final int Switch_track = 1;

    public static final int Switch_textOn = 2;

    public static final int Switch_textOff = 3;

    public static final int Switch_thumbTextPadding = 4;

    /**
     * Index 5 holds the switch's text appearance entry, separate from the TextAppearance table's
     * own indices.
     */
    public static final int Switch_switchTextAppearance = 5;

    public static final int Switch_switchMinWidth = 6;

    public static final int Switch_switchPadding = 7;

    /**
     * Seven IDs, indexed 0 to 6 by the KeyValueEditor constants in the same order.
     */
    public static final int[] KeyValueEditor = new int[] {
        0x7f010038,
        0x7f010039,
        0x7f01003a,
        0x7f01003b,
        0x7f01003c,
        0x7f01003d,
        0x7f01003e
    };

    public static final int KeyValueEditor_keytext = 0;

    public static final int KeyValueEditor_keyTextColor = 1;

    public static final int KeyValueEditor_hint = 2;

    public static final int KeyValueEditor_showEye = 3;

    public static final int KeyValueEditor_autocomplete = 4;

    public static final int KeyValueEditor_inputType = 5;

    public static final int KeyValueEditor_imeOptions = 6;

    /**
     * Nine IDs, read in order by the Setting_Item indices 0 to 8.
     */
    public static final int[] Setting_Item  = new int[] {
        0x7f010089,
        0x7f01008a,
        0x7f01008b,
        0x7f01008c,
        0x7f01008d,
        0x7f01008e,
        0x7f01008f,
        0x7f010090,
        0x7f010091
    };

    public static final int Setting_Item_name = 0;

    public static final int Setting_Item_value = 1;

    public static final int Setting_Item_itemHint = 2;

    public static final int Setting_Item_description = 3;

    public static final int Setting_Item_entryResource = 4;

    public static final int Setting_Item_entryValueResource = 5;

    public static final int Setting_Item_item_background = 6;

    public static final int Setting_Item_dialog_title = 7;

    /**
     * switch_value at 8 is the last Setting_Item position.
     */
    public static final int Setting_Item_switch_value = 8;

    /**
     * Five IDs, indexed 0 to 4 by the RefreshBar constants.
     */
    public static final int[] RefreshBar = new int[] {
        0x7f010059,
        0x7f01005a,
        0x7f01005b,
        0x7f01005c,
        0x7f01005d
    };

    public static final int RefreshBar_barColor = 0;

    public static final int RefreshBar_detentColor = 1;

    public static final int RefreshBar_barHeight = 2;

    public static final int RefreshBar_detentWidth = 3;

    public static final int RefreshBar_isSegment = 4;

    /**
     * Three IDs, indexed 0 to 2 by the MenuItemState constants.
     */
    public static final int[] MenuItemState = new int[] {
        0x7f010046,
        0x7f010047,
        0x7f010048
    };

    public static final int MenuItemState_state_menuitem_selected = 0;

    public static final int MenuItemState_state_menuitem_expanded = 1;

    public static final int MenuItemState_state_menuitem_toplevel = 2;

    /**
     * Two IDs: maxWidth reads index 0 and maxHeight reads index 1.
     */
    public static final int[] SizeBoundingFrameLayout_attributes = new int[] {
        0x7f010000,
        0x7f010001
    };

    public static final int SizeBoundingFrameLayout_attributes_maxWidth = 0;

    public static final int SizeBoundingFrameLayout_attributes_maxHeight = 1;

    /**
     * Six IDs, indexed 0 to 5 in the order idle, added, metaloaded, downloading, downloaded,
     * saved, as the constants below list them.
     */
    public static final int[] AttachmentState = new int[] {
        0x7f010040,
        0x7f010041,
        0x7f010042,
        0x7f010043,
        0x7f010044,
        0x7f010045
    };

    public static final int AttachmentState_state_attachment_idle = 0;

    public static final int AttachmentState_state_attachment_added = 1;

    public static final int AttachmentState_state_attachment_metaloaded = 2;

    public static final int AttachmentState_state_attachment_downloading = 3;

    public static final int AttachmentState_state_attachment_downloaded = 4;

    public static final int AttachmentState_state_attachment_saved = 5;

    /**
     * Three IDs, indexed 0 to 2 by the ImageTextButton constants.
     */
    public static final int[] ImageTextButton = new int[] {
        0x7f01005e,
        0x7f01005f,
        0x7f010060
    };
    public static final int ImageTextButton_drawable = 0;

    public static final int ImageTextButton_text = 1;

    public static final int ImageTextButton_innerPadding = 2;

    /**
     * Nineteen IDs declared with the short array initializer, which yields the same int[] as the
     * new int[] form used elsewhere. The PullToRefresh indices run 0 to 18.
     */
    public static final int[] PullToRefresh = {
        0x7f01000f,
        0x7f010010,
        0x7f010011,
        0x7f010012,
        0x7f010013,
        0x7f010014,
        0x7f010015,
        0x7f010016,
        0x7f010017,
        0x7f010018,
        0x7f010019,
        0x7f01001a,
        0x7f01001b,
        0x7f01001c,
        0x7f01001d,
        0x7f01001e,
        0x7f01001f,
        0x7f010020,
        0x7f010021
    };

    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

    public static final int PullToRefresh_ptrHeaderBackground = 1;

    public static final int PullToRefresh_ptrHeaderTextColor = 2;

    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

    public static final int PullToRefresh_ptrMode = 4;

    public static final int PullToRefresh_ptrShowIndicator = 5;

    public static final int PullToRefresh_ptrDrawable = 6;

    /**
     * ptrDrawableStart at 7 and ptrDrawableEnd at 8 sit next to ptrDrawable at 6, while the top
     * and bottom drawables come last at 17 and 18.
     */
    public static final int PullToRefresh_ptrDrawableStart = 7;

    public static final int PullToRefresh_ptrDrawableEnd = 8;

    public static final int PullToRefresh_ptrOverScroll = 9;

    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

    public static final int PullToRefresh_ptrAnimationStyle = 12;

    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

    public static final int PullToRefresh_ptrAdapterViewBackground = 16;

    public static final int PullToRefresh_ptrDrawableTop = 17;

    /**
     * 18 is the final valid PullToRefresh index for the nineteen-entry array.
     */
    public static final int PullToRefresh_ptrDrawableBottom = 18;
}
