/*
 * Holds conversations in display order plus a map from message id to message for the messages they
 * contain. The ArrayList add, set, remove, bulk and clear methods are overridden so that list
 * changes through them also register or unregister the affected messages, keeping the map in step.
 * addMessage, removeMessage and removeMessages regroup messages by title key. A conversation whose
 * timestamp changed is taken out and put back through insertSorted, which places it newest first
 * after any expanded conversations.
 */
package com.android.email.activity;

import com.android.emailcommon.provider.Conversation;
import com.android.emailcommon.provider.MessageBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SortedConversationList extends ArrayList
{
  private static final Comparator TIMESTAMP_ORDER = new SortedConversationList$1();
  /**
   * Comparator used by insertSorted; TIMESTAMP_ORDER ranks conversations by first-message time.
   */
  private Comparator comparator = TIMESTAMP_ORDER;
  
  /**
   * Maps each message id to its message, for every message in the list's conversations;
   * containsMessage, getMessage and getMessages all read it.
   */
  private final Map messagesById = new HashMap();
  
  /**
   * These untyped overrides route through the conversation methods, so a non-Conversation argument
   * fails with a ClassCastException.
   */
  @Override
  public void add(int index, Object o)
  {
    insertConversation(index, (Conversation)o);
  }
  
  @Override
  public boolean add(Object o)
  {
    return addConversation((Conversation)o);
  }
  
  @Override
  public Object remove(int index)
  {
    return removeConversationAt(index);
  }
  
  @Override
  public Object set(int index, Object o)
  {
    return setConversation(index, (Conversation)o);
  }
  
  public SortedConversationList() {}
  
  public SortedConversationList(List<MessageBean> conversationData)
  {
    this();
    // Groups the given messages by title key in order of first appearance. The first message of a
    // title makes a new conversation that is appended to the list, and later messages join it; no
    // sorting happens here.
    HashMap conversationsByTitle = new HashMap();
    Iterator iterator = conversationData.iterator();
    while (iterator.hasNext())
    {
      MessageBean message = (MessageBean)iterator.next();
      Conversation conversation = (Conversation)conversationsByTitle.get(message.mTitleKey);
      if (conversation != null)
      {
        conversation.addMessage(message);
        // Joining messages are registered directly, because addConversation only registered the
        // messages the conversation held when it was added.
        this.messagesById.put(message.mId, message);
      }
      else
      {
        conversation = new Conversation(message);
        conversationsByTitle.put(message.mTitleKey, conversation);
        addConversation(conversation);
      }
    }
  }
  
  public boolean containsMessage(Long id)
  {
    return this.messagesById.containsKey(id);
  }
  
  public MessageBean getMessage(Long id)
  {
    return (MessageBean)this.messagesById.get(id);
  }
  
  public Conversation findConversation(long titleKey)
  {
    // Returns the first non-expanded conversation with this title key, or null; expanded
    // conversations with the same key are passed over.
    Iterator iterator = iterator();
    while (iterator.hasNext())
    {
      Conversation conversation = (Conversation)iterator.next();
      if ((conversation.titleKey == titleKey) && (!conversation.expanded)) {
        return conversation;
      }
    }
    return null;
  }
  
  public void addMessage(MessageBean m)
  {
    // c is used only when no open conversation has this title.
    Conversation c = new Conversation(m);
    Conversation current = findConversation(m.mTitleKey);
    List<Conversation> newConversations = new ArrayList<Conversation>();
    if (current != null)
    {
      long oldTimeStamp = current.getTimeStamp();
      current.addMessage(m);
      this.messagesById.put(m.mId, m);
      // If the message left the conversation's timestamp unchanged, the conversation stays where
      // it is.
      if (current.getTimeStamp() == oldTimeStamp) {
        return;
      }
      // remove unregisters the conversation's messages, and insertSorted registers them again when
      // it puts the conversation back.
      remove(current);
      newConversations.add(current);
    }
    else
    {
      newConversations.add(c);
    }
    insertSorted(newConversations);
  }
  
  public void removeMessage(MessageBean m)
  {
    Conversation c = new Conversation(m);
    Conversation current = findConversation(m.mTitleKey);
    if (current != null)
    {
      long oldTimeStamp = current.getTimeStamp();
      current.removeMessages(c.getMessages());
      this.messagesById.remove(Long.valueOf(m.mId));
      // A conversation left empty is dropped; one whose timestamp changed is moved to its new
      // sorted place.
      if (current.count <= 0) {
        remove(current);
      } else if (current.getTimeStamp() != oldTimeStamp) {
        ArrayList<Conversation> moved = new ArrayList();
        moved.add(current);
        remove(current);
        
        insertSorted(moved);
      }
    }
  }
  
  public void removeMessages(List<MessageBean> m)
  {
    // Groups the messages into conversations and finds each one in the list with indexOf, so
    // matching relies on Conversation equality.
    List<Conversation> toRemove = Conversation.groupMessages(m);
    List<Conversation> moved = new ArrayList();
    Iterator<Conversation> iterator = toRemove.iterator();
    while (iterator.hasNext())
    {
      Conversation c = iterator.next();
      
      int i = indexOf(c);
      if (i >= 0)
      {
        Conversation current = (Conversation)get(i);
        long oldTimeStamp = current.getTimeStamp();
        current.removeMessages(c.getMessages());
        if (current.count <= 0) {
          removeConversationAt(i);
        } else if (current.getTimeStamp() != oldTimeStamp) {
          // Moved conversations are collected and put back together after the loop.
          moved.add(current);
          removeConversationAt(i);
        }
        // These ids leave the map even when the conversation stays in place.
        for (MessageBean message : (List<MessageBean>)c.getMessages()) {
          this.messagesById.remove(Long.valueOf(message.mId));
        }
      }
    }
    insertSorted(moved);
  }
  
  public void insertSorted(List<Conversation> conversations)
  {
    Iterator<Conversation> iterator = conversations.iterator();
    while (iterator.hasNext())
    {
      Conversation c = iterator.next();
      // Example with a newest-first list at 30, 20, 10 and c at 25: 30 is skipped because c orders
      // before it, the scan stops at 20, and c goes in at index 1.
      int size = size();
      int i = 0;
      // Skip expanded conversations and those ordered before c
      while ((i < size) && ((((Conversation)get(i)).expanded) || (this.comparator.compare(c, get(i)) < 0))) {
        i++;
      }
      insertConversation(i, c);
    }
  }
  
  public boolean addConversation(Conversation c)
  {
    registerMessages(c);
    // Messages are registered before the conversation is added, so the map already holds them.
    return super.add(c);
  }
  
  @Override
  public boolean addAll(Collection c)
  {
    registerAll(c);
    return super.addAll(c);
  }
  
  public void insertConversation(int index, Conversation c)
  {
    registerMessages(c);
    super.add(index, c);
  }
  
  @Override
  public boolean addAll(int index, Collection c)
  {
    registerAll(c);
    return super.addAll(index, c);
  }
  
  public Conversation removeConversationAt(int index)
  {
    // An out-of-range index skips unregistering and leaves super.remove to throw.
    if (isValidIndex(index)) {
      unregisterConversation((Conversation)get(index));
    }
    return (Conversation)super.remove(index);
  }
  
  @Override
  public boolean remove(Object o)
  {
    unregisterConversation((Conversation)o);
    return super.remove(o);
  }
  
  @Override
  public boolean removeAll(Collection c)
  {
    unregisterAll(c);
    return super.removeAll(c);
  }
  
  @Override
  public void clear()
  {
    this.messagesById.clear();
    super.clear();
  }
  
  public Conversation setConversation(int index, Conversation c)
  {
    // Within range, the old conversation's messages leave the map and the new one's enter;
    // otherwise super.set throws.
    if (isValidIndex(index))
    {
      unregisterConversation((Conversation)get(index));
      registerMessages(c);
    }
    return (Conversation)super.set(index, c);
  }
  
  @Override
  public boolean retainAll(Collection c)
  {
    // Unregisters every conversation that the retain will drop, before the list itself changes.
    for (Object o : this) {
      if (!c.contains(o)) {
        unregisterConversation(o);
      }
    }
    return super.retainAll(c);
  }
  
  private boolean isValidIndex(int index)
  {
    return (index >= 0) && (index < size());
  }
  
  private void registerMessages(Conversation c)
  {
    for (MessageBean m : (List<MessageBean>)c.getMessages()) {
      this.messagesById.put(m.mId, m);
    }
  }
  
  private void registerAll(Collection c)
  {
    for (Conversation conversation : (Collection<Conversation>)c) {
      registerMessages(conversation);
    }
  }
  
  private void unregisterConversation(Object o)
  {
    // Objects that aren't conversations are ignored.
    if ((o instanceof Conversation)) {
      for (MessageBean m : (List<MessageBean>)((Conversation)o).getMessages()) {
        this.messagesById.remove(Long.valueOf(m.mId));
      }
    }
  }
  
  private void unregisterAll(Collection c)
  {
    for (Object o : c) {
      unregisterConversation(o);
    }
  }
  
  public Collection getMessages()
  {
    // A live view of the map's values, so it follows later changes to the list.
    return this.messagesById.values();
  }
}
