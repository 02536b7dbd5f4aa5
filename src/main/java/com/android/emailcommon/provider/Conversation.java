package com.android.emailcommon.provider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 某一个message的邮件会话信息
 */
public class Conversation {
    /**
     * 构造一个新的会话
     */
    public Conversation() {
    }

    /**
     * 由一个message邮件构造会话
     * 
     * @param message
     */
    public Conversation(final MessageBean message) {
        // titleKey is taken from the first message before it is added, so the conversation's
        // identity follows that message.
        this();
        titleKey = message.mTitleKey;
        addMessage(message);
    }

    /**
     * Orders conversations by the timestamp of each one's first message, smallest first. An empty
     * conversation has no first message, so it throws NullPointerException here.
     */
    private static Comparator comparator = new Comparator() {
        public int compare(final Object o1, final Object o2) {
            return compareByTimeStamp((Conversation) o1, (Conversation) o2);
        }

        public int compareByTimeStamp(final Conversation conversation1,
                final Conversation conversation2) {
            final MessageBean msg1 = conversation1.getFirstMessage();
            final MessageBean msg2 = conversation2.getFirstMessage();

            if (msg1.mTimeStamp > msg2.mTimeStamp) {
                return 1;
            } else if (msg1.mTimeStamp < msg2.mTimeStamp) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    // This is used to uniquely identify conversations.
    public long titleKey;

    /** The messages. */
    public List messages = new ArrayList();

    /** The count. */
    public int count = 0;

    /**
     * Part of equals, so toggling it changes which conversations compare equal. hashCode uses only
     * titleKey, so equal objects still hash alike.
     */
    public boolean expanded = false;

    /** The selected. */
    private transient boolean selected = false;

    /**
     * 获取某一会话的时间戳
     * 
     * @return the time stamp
     */
    public long getTimeStamp() {
        final MessageBean msg = getFirstMessage();
        return msg == null ? 0 : msg.mTimeStamp;
    }

    /**
     * 是否为单一消息的会话
     * 
     * @return true, if successful
     */
    public boolean hasSingleMessage() {
        // Also true for an empty conversation.
        return this.count <= 1;
    }

    /**
     * Checks for unread.
     * 
     * @return true, if successful
     */
    public boolean hasUnread() {
        for (final MessageBean msg : (List<MessageBean>) messages) {
            if (msg.mFlagRead == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算一个会话中未读消息的数目
     * 
     * @return the int
     */
    public int countUnread() {
        int unread = 0;
        for (final MessageBean msg : (List<MessageBean>) messages) {
            if (msg.mFlagRead == false) {
                unread += 1;
            }
        }
        return unread;
    }

    /**
     * Checks for favorite.
     * 
     * @return true, if successful
     */
    public boolean hasFavorite() {
        for (final MessageBean msg : (List<MessageBean>) messages) {
            if (msg.mFlagFavorite) {
                return true;
            }
        }
        return false;
    }

    public boolean hasAttachment() {
        for (final MessageBean msg : (List<MessageBean>) messages) {
            if (msg.mFlagAttachment) {
                return true;
            }
        }
        return false;
    }

    public boolean hasForwarded() {
        for (final MessageBean msg : (List<MessageBean>) messages) {
            if ((msg.mFlags & MessageBean.FLAG_FORWARDED) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the message.
     * 
     * @param message the message
     */
    public void addMessage(final MessageBean message) {
        // A message already in the list is ignored, so count is not incremented twice.
        if (!messages.contains(message)) {
            int i = 0;

            // Insert message into the message list ordered by
            // timestamp. Most recent first.
            final int msgCount = messages.size();
            // Linear scan: the new message goes before the first entry it compares less than.
            // Messages that compare equal keep their insertion order.
            while (i < msgCount) {
                if (MessageBean.sTimeComparator.compare(message, messages.get(i)) < 0) {
                    break;
                }

                i++;
            }

            messages.add(i, message);
            // count tracks the list only through addMessage and removeMessages. Editing the public
            // messages list directly leaves count stale.
            count++;
        }
    }

    /**
     * remove messags from messages and re-count
     * 
     * @param removeMsgs
     */
    public void removeMessages(final List removeMsgs) {
        if (removeMsgs != null && removeMsgs.size() > 0) {
            messages.removeAll(removeMsgs);
            // Recounting from the list means entries that were not present do not skew count. A
            // null or empty argument does nothing.
            count = messages.size();
        }
    }

    /**
     * Returns the most recent message.
     * 
     * @return the first message
     */
    public MessageBean getFirstMessage() {
        return (messages != null && messages.size() != 0) ? (MessageBean) messages.get(0) : null;
    }

    /**
     * Returns the message corresponding to the index.
     * 
     * @param idx the idx
     * @return the message
     */
    public MessageBean getMessage(final int idx) {
        // The bound is count, not the list size.
        if (idx < 0 || idx >= count) {
            throw new IndexOutOfBoundsException("Conversation getMessage at "
                    + idx + " size=" + count);
        }
        return (MessageBean) messages.get(idx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof Conversation) {
            final Conversation conversation = (Conversation) object;
            return (conversation.titleKey == titleKey && conversation.expanded == expanded);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return (Long.valueOf(titleKey)).hashCode();
    }

    /**
     * Groups a list of messages into a list of conversations.
     * 
     * @param messages the messages
     * @return the list
     */
    public static List groupMessages(final List messages) {
        // Conversations come out in the order their title key is first seen. A null list throws
        // NullPointerException.
        List convs = new ArrayList();
        final Map cMap = new HashMap();
        for (final MessageBean value:(List<MessageBean>)messages){
            final Conversation conv = (Conversation) cMap.get(value.mTitleKey);
            if (conv != null) {
                conv.addMessage(value);
                continue;
            }

            final Conversation newConv = new Conversation(value);
            cMap.put(value.mTitleKey, newConv);
            convs.add(newConv);
        }

        return convs;
    }

    /*
     * 获得邮件会话list的messageId集合
     *
     * @return the ids
     */
    public List getMessageIds() {
        final List mesgIds = new ArrayList();
        for (final MessageBean msg : (List<MessageBean>) messages) {
            mesgIds.add(Long.valueOf(msg.mId));
        }
        return mesgIds;
    }

    public List getAccountIds() {
        final List accountIds = new ArrayList();
        for (final MessageBean msg : (List<MessageBean>) messages) {
            // Every message needs a non-null mAccount. There is one id per message, duplicates
            // included.
            accountIds.add(Long.valueOf(msg.mAccount.mId));
        }
        return accountIds;
    }

    /**
     * 获得邮件会话list
     *
     * @return the messages
     */
    public List getMessages() {
        // Returns the live list, not a copy.
        return messages;
    }

    /**
     * Returns the index of a message in the conversation.
     * 
     * @param message the message
     * @return the int
     */
    public int indexOfMessage(final MessageBean message) {
        // A null message returns -1, the same as a message that is not found.
        return message != null ? messages.indexOf(message) : -1;
    }

    /**
     * Returns a map of <message id, message> pairs.
     * 
     * @return the message map
     */
    public Map getMessageMap() {
        // If two messages share an id, the later one wins.
        final Map messageMap = new HashMap();
        for (final MessageBean msg : (List<MessageBean>) messages) {
            messageMap.put(Long.valueOf(msg.mId), msg);
        }
        return messageMap;
    }

    /**
     * The new state is pushed to every message so they stay in step with the conversation.
     */
    public boolean toggleSelected() {
        this.selected = !this.selected;
        for (final MessageBean msg : (List<MessageBean>) messages) {
            msg.setSelected(this.selected);
        }
        return this.selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
        for (final MessageBean msg : (List<MessageBean>) messages) {
            msg.setSelected(this.selected);
        }
    }

    public boolean isSelected() {
        return selected;
    }
}
