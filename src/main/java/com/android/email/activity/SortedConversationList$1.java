/*
 * Orders conversations by the timestamp of each one's first message, oldest first: for timestamps
 * 100 and 200 compare returns -1, and equal ones give 0. SortedConversationList uses it as its
 * default order.
 */
package com.android.email.activity;

import com.android.emailcommon.provider.Conversation;
import com.android.emailcommon.provider.MessageBean;

import java.util.Comparator;

final class SortedConversationList$1
  implements Comparator
{
  public int compare(Object first, Object second)
  {
    return compareTimestamps((Conversation)first, (Conversation)second);
  }
  
  public int compareTimestamps(Conversation first, Conversation second)
  {
    MessageBean firstMessage1 = first.getFirstMessage();
    MessageBean firstMessage2 = second.getFirstMessage();
    if (firstMessage1.mTimeStamp > firstMessage2.mTimeStamp) {
      return 1;
    }
    if (firstMessage1.mTimeStamp < firstMessage2.mTimeStamp) {
      return -1;
    }
    return 0;
  }
}
