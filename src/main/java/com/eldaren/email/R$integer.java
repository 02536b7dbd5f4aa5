/*
 * Gives eight int constants the keys 0x7f0e0000 through 0x7f0e0007, one per field in declaration
 * order; the 0x7f0e prefix keeps them apart from the 0x7f0c run in R$id.
 */
package com.eldaren.email;

public final class R$integer {
  public static final int conversation_webview_viewport_px = 0x7f0e0000;
  public static final int messageview_default_font_size = 0x7f0e0001;
  public static final int messageview_minimum_font_size = 0x7f0e0002;
  public static final int conversationview_show_loading_delay = 0x7f0e0003;
  public static final int webview_initial_delay = 0x7f0e0004;
  public static final int message_search_list_header_mode = 0x7f0e0005;
  public static final int message_use_wide_header_mode = 0x7f0e0006;
  public static final int webview_default_font = 0x7f0e0007;
}
