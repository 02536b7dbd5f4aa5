/*
 * Keeps a table of mail contacts keyed by email address, storing for each one the latest from, to
 * and sent timestamps, a running utility score and a display name. A lazily created singleton
 * wraps the DatabaseHelper connection. Each save method looks up existing rows by address, then
 * either inserts a new bean or moves timestamps forward, adds to the utility and updates the row.
 * The string path runs saveCommaSeparatedAddresses, then saveAddressCollection, then
 * saveRfc822Addresses, with one lookup per token; saveRecipients goes through saveAddresses, which
 * reads all rows in one query and writes in two batches.
 */
package com.android.email.repository;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.android.email.database.DatabaseHelper;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.MailContactBean;
import com.android.mail.utils.HanziToPinyin;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MailContactDao extends EmailContentDaoImpl {
    /**
     * Set on the first getInstance call that succeeds; it stays null if the constructor throws, so
     * a later call tries again.
     */
    private static MailContactDao instance;

    /**
     * Synchronized so that concurrent first calls build only one DAO; the Context is used only
     * while instance is still null and is ignored afterwards.
     */
    public static synchronized MailContactDao getInstance(Context context){
        if(instance == null){
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try {
                instance = new MailContactDao(helper.getConnectionSource());
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
        return instance;

    }

    protected MailContactDao(ConnectionSource connectionSource) throws SQLException{
        super(connectionSource, MailContactBean.class);
    }


    /**
     * Returns the first row whose emailAddress column equals the argument, or null when nothing
     * matches or the query throws.
     */
    public MailContactBean findByEmailAddress(String emailAddress){
        MailContactBean bean = null;
        try{
            List<MailContactBean> beans = queryForEq("emailAddress", emailAddress);
            if(beans != null && beans.size() > 0){
                bean = beans.get(0);
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        return bean;

    }

    /**
     * Runs a single IN query over all given addresses. It returns null only when the query throws,
     * and saveAddresses relies on that null to stop before writing.
     */
    public List<MailContactBean> findByEmailAddresses(Collection<String> emailAddresses){
        List<MailContactBean> beans = null;
        try{
            QueryBuilder<MailContactBean, String> builder = queryBuilder();
            builder.where().in("emailAddress", emailAddresses);
            beans = builder.query();
        }catch(SQLException e){
            e.printStackTrace();
        }
        return beans;

    }


    public List<String> getFlaggedEmailAddresses(){
        List<String> addresses = null;
        try{
            // Selects addresses whose type column has bit 512 set. The raw SQL names the Contact
            // table and its column directly, so these names must stay in step with the bean
            // mapping.
            GenericRawResults<String[]> rawResults = queryRaw("select emailAddress from Contact where (type & 512) >=1 ");
            List<String[]> results = rawResults.getResults();
            addresses = new ArrayList<String>(results.size());
            for(String[] result : results){
                // Skips empty result rows so that result[0] cannot throw.
                if(result.length > 0){
                    addresses.add(result[0]);
                }
            }

        }catch(SQLException e){
            // On failure this returns an immutable empty list, unlike the null that the lookups
            // above return.
            return Collections.emptyList();
        }
        return addresses;
    }

    /**
     * Inserts or updates one contact using timestamps and a utility supplied by the caller.
     * Returns true once the write succeeds, and false for a null, empty or invalid address or a
     * SQL error.
     */
    public boolean saveContact(String emailAddress, String displayName, long timestampFrom, long timeStampTo, long timeStampSent,int utility){
        boolean saved = false;
        if(emailAddress != null && emailAddress.length() != 0){
            if(Address.isValidAddress(emailAddress)){
                try{
                    MailContactBean bean = findByEmailAddress(emailAddress);
                    if(bean == null){
                        bean = new MailContactBean();
                        bean.mEmailAddress = emailAddress;
                        bean.mDisplayName = displayName;
                        // Both HanziToPinyin forms are filled only on insert; the update branch
                        // below can change mDisplayName but leaves these fields as they were.
                        bean.mDisplayNamePY = HanziToPinyin.toPinyin(displayName);
                        bean.mDisplayNamePYShort = HanziToPinyin.toPinyinShort(displayName);
                        bean.mUtility = utility;
                        bean.mTimeStampFrom = timestampFrom;
                        bean.mTimeStampTo = timeStampTo;
                        bean.mTimeStampSent = timeStampSent;
                        bean.mContactType = MailContactBean.TYPE_EMAIL_CONTACT;
                        insertBean(bean);
                    }else{
                        // Each timestamp only moves forward, and the display name follows the
                        // newest From timestamp. For example, with from=100 stored, a call with
                        // from=200 takes the new name, while a call with from=50 keeps the old
                        // one.
                        if(bean.mTimeStampFrom < timestampFrom){
                            bean.mTimeStampFrom = timestampFrom;
                            bean.mDisplayName = displayName;
                        }
                        if(bean.mTimeStampTo < timeStampTo){
                            bean.mTimeStampTo = timeStampTo;
                        }
                        if(bean.mTimeStampSent < timeStampSent){
                            bean.mTimeStampSent = timeStampSent;
                        }
                        // Utility accumulates across calls instead of being replaced: a stored 3
                        // plus a utility of 2 gives 5.
                        bean.mUtility = bean.mUtility + utility;
                        updateBean(bean);
                    }
                    saved = true;
                }catch(SQLException e){
                    e.printStackTrace();
                }
            }
        }
        return saved;

    }

    /**
     * Parses an RFC 822 address list and saves each valid address with one timestamp for the given
     * role. Returns true whenever the input is non-empty, even if every token was skipped or a
     * write failed.
     */
    public boolean saveRfc822Addresses(String rfc822Addresses,long timeSpecific, int addrType){
        boolean saved = false;
        if(rfc822Addresses != null && rfc822Addresses.length() != 0){
            Rfc822Token[] addresses = Rfc822Tokenizer.tokenize(rfc822Addresses.trim());
            for(Rfc822Token addr : addresses){
                String emailAddress = addr.getAddress();
                // Tokens without a usable address, such as a bare name, are skipped and the loop
                // goes on.
                if(emailAddress == null || emailAddress.length() == 0 || !Address.isValidAddress(emailAddress)){
                    continue;
                }
                // The tokenizer's name part is decoded, and a null result leaves the empty string
                // here, so the HanziToPinyin calls below always get a non-null name.
                String displayName = "";
                //decode the name string
                String name = MailContactBean.decodeDisplyName(addr.getName());
                if(name != null){
                    displayName = name;
                }
                // The lookup catches its own SQLException and returns null, so a failed lookup
                // looks like a missing contact and takes the insert branch.
                MailContactBean bean = findByEmailAddress(emailAddress);
                try{
                    if(bean == null){
                        bean = new MailContactBean();
                        bean.mEmailAddress = emailAddress;
                        bean.mDisplayName = displayName;
                        bean.mDisplayNamePY = HanziToPinyin.toPinyin(displayName);
                        bean.mDisplayNamePYShort = HanziToPinyin.toPinyinShort(displayName);
                        // New rows start with every timestamp and the utility at zero, and the
                        // switch sets only the timestamp for addrType. For example, an address
                        // first seen as ADDRESS_TO at 500 gets to=500, from=sent=0 and utility 0
                        // until it is seen again.
                        bean.mUtility = 0;
                        bean.mTimeStampFrom = 0;
                        bean.mTimeStampTo = 0;
                        bean.mTimeStampSent = 0;
                        bean.mContactType = MailContactBean.TYPE_EMAIL_CONTACT;
                        // 1: from, 2: to, 3: sent
                        switch(addrType){
                            case MailContactBean.ADDRESS_FROM:
                                // The fields are still 0 here, so only a positive timeSpecific is
                                // stored; a zero or negative value leaves the field at 0.
                                if(timeSpecific > bean.mTimeStampFrom){
                                    bean.mTimeStampFrom = timeSpecific;
                                }
                                break;
                            case MailContactBean.ADDRESS_TO:
                                if(timeSpecific > bean.mTimeStampTo){
                                    bean.mTimeStampTo = timeSpecific;
                                }
                                break;
                            case MailContactBean.ADDRESS_SENT:
                                if(timeSpecific > bean.mTimeStampSent){
                                    bean.mTimeStampSent = timeSpecific;
                                }
                                break;
                        }
                        insertBean(bean);

                    }else{
                        // An addrType outside the three cases changes nothing, yet the row is
                        // still rewritten by updateBean.
                        switch(addrType){
                            case MailContactBean.ADDRESS_FROM:
                                if(timeSpecific > bean.mTimeStampFrom){
                                    bean.mTimeStampFrom = timeSpecific;
                                    bean.mDisplayName = displayName;
                                }
                                // The utility grows on every sighting, even when timeSpecific is
                                // older than the stored timestamp, so saving the same message
                                // again adds to it again.
                                bean.mUtility = bean.mUtility + MailContactBean.UTILTIY_FROM_INC;
                                break;
                            case MailContactBean.ADDRESS_TO:
                                if(timeSpecific > bean.mTimeStampTo){
                                    bean.mTimeStampTo = timeSpecific;
                                }
                                bean.mUtility = bean.mUtility + MailContactBean.UTILTIY_TO_INC;
                                break;
                            case MailContactBean.ADDRESS_SENT:
                                if(timeSpecific > bean.mTimeStampSent){
                                    bean.mTimeStampSent = timeSpecific;
                                }
                                bean.mUtility = bean.mUtility + MailContactBean.UTILTIY_SENT_INC;
                                break;
                        }
                        updateBean(bean);
                    }

                }catch(SQLException e){
                    e.printStackTrace();
                }
            }
            saved = true;
        }
        return saved;
    }

    /**
     * Passes each element to saveRfc822Addresses and ignores its result; a null element would
     * throw on toString. Returns false only for a null collection.
     */
    public boolean saveAddressCollection(Collection<CharSequence> addresses, long timeSpecific, int addrType){
        if(addresses == null){
            return false;
        }
        for(CharSequence rfc822Addresses : addresses){
            saveRfc822Addresses(rfc822Addresses.toString(), timeSpecific, addrType);
        }
        return true;
    }

    /**
     * Splits each field on commas. To, Cc and Bcc are all saved as type 2 (recipient). A null
     * field is skipped, and an empty string yields no entries.
     */
    public boolean saveCommaSeparatedAddresses(String tos, String ccs, String bccs, long timeSpecific){
        //split
        Collection<CharSequence> addresses = new ArrayList<CharSequence>();

        Collection<CharSequence> ccAddresses = new ArrayList<CharSequence>();
        Collection<CharSequence> bccAddresses = new ArrayList<CharSequence>();

        if(tos != null){
            String[] splits = TextUtils.split(tos, ",");
            for(String str : splits){
                addresses.add(str);
            }
        }
        if(ccs != null){
            String[] splits = TextUtils.split(ccs, ",");
            for(String str : splits){
                ccAddresses.add(str);
            }
        }
        if(bccs != null){
            String[] splits = TextUtils.split(bccs, ",");
            for(String str : splits){
                bccAddresses.add(str);
            }
        }

        // Each field is parsed and saved one address at a time, so n addresses cost n lookups and
        // n separate writes.
        saveAddressCollection(addresses, timeSpecific, MailContactBean.ADDRESS_TO);
        saveAddressCollection(ccAddresses,timeSpecific,MailContactBean.ADDRESS_TO);
        saveAddressCollection(bccAddresses, timeSpecific, MailContactBean.ADDRESS_TO);
        return false;
    }

    /**
     * Batch variant that reads all existing rows in one query, then inserts the new rows and
     * updates the existing ones in two batches. Unlike saveRfc822Addresses, new rows here get the
     * addrType weight at once. Returns false, saving nothing, when that query fails.
     */
    public boolean saveAddresses(Address[] addresses, long timeSpecific, int addrType){
        if(addresses == null){
            return false;
        }

        // The HashSet removes duplicate Address entries so one contact is not counted twice in one
        // call; which entries count as duplicates depends on the equals and hashCode of Address.
        Set<Address> addressSet = new HashSet<Address>();
        List<String> emailAddresses = new ArrayList<String>();
        for(Address addr : addresses){
            addressSet.add(addr);
        }

        //get contacts if exist
        for(Address addr : addressSet){
            // Addresses are collected before validation and checked in the loop below, so the IN
            // query can include entries that are later skipped.
            emailAddresses.add(addr.getAddress());
        }
        List<MailContactBean> beans = findByEmailAddresses(emailAddresses);
        if(beans == null){
            return false;
        }
        // Indexes the fetched rows by address so each Address finds its bean in one map lookup; if
        // several rows share an address, the last one read wins.
        Map<String, MailContactBean> beanMap = new HashMap<String, MailContactBean>();
        for(MailContactBean bean : beans){
            beanMap.put(bean.mEmailAddress, bean);
        }
        List<MailContactBean> existingBeans = new ArrayList<MailContactBean>();
        List<MailContactBean> newBeans = new ArrayList<MailContactBean>();
        for(Address addr : addressSet){
            String emailAddr  = addr.getAddress();
            // Invalid entries are skipped only here, after the lookup, so they never reach either
            // batch.
            if(emailAddr == null || emailAddr.length() == 0 || !Address.isValidAddress(emailAddr)){
                continue;
            }
            // The name is taken from Address as it is, with no decoding step and no empty-string
            // default like the one in saveRfc822Addresses.
            String displayName = addr.getDisplayName();
            MailContactBean bean = beanMap.get(emailAddr);
            if(bean == null){
                //don't exist
                bean = new MailContactBean();
                bean.mEmailAddress = emailAddr;
                bean.mDisplayName = displayName;
                bean.mDisplayNamePY = HanziToPinyin.toPinyin(displayName);
                bean.mDisplayNamePYShort = HanziToPinyin.toPinyinShort(displayName);
                bean.mUtility = 0;
                bean.mTimeStampFrom = 0;
                bean.mTimeStampTo = 0;
                bean.mTimeStampSent = 0;
                bean.mContactType = MailContactBean.TYPE_EMAIL_CONTACT;
                // 1: from, 2: to, 3: sent
                switch(addrType){
                    case MailContactBean.ADDRESS_FROM:
                        if(timeSpecific > bean.mTimeStampFrom){
                            bean.mTimeStampFrom = timeSpecific;
                        }
                        // For example, a new address seen as ADDRESS_SENT at 1000 gets sent=1000,
                        // from=to=0 and a utility of UTILTIY_SENT_INC.
                        bean.mUtility += MailContactBean.UTILTIY_FROM_INC;
                        break;
                    case MailContactBean.ADDRESS_TO:
                        if(timeSpecific > bean.mTimeStampTo){
                            bean.mTimeStampTo = timeSpecific;
                        }
                        bean.mUtility += MailContactBean.UTILTIY_TO_INC;
                        break;
                    case MailContactBean.ADDRESS_SENT:
                        if(timeSpecific > bean.mTimeStampSent){
                            bean.mTimeStampSent = timeSpecific;
                        }
                        bean.mUtility += MailContactBean.UTILTIY_SENT_INC;
                        break;
                }
                newBeans.add(bean);
            }else{
                //exist
                switch(addrType){
                    case MailContactBean.ADDRESS_FROM:
                        // The display name is replaced only when this From timestamp is newer than
                        // the stored one.
                        if(timeSpecific > bean.mTimeStampFrom){
                            bean.mTimeStampFrom = timeSpecific;
                            bean.mDisplayName = displayName;
                        }
                        bean.mUtility += MailContactBean.UTILTIY_FROM_INC;
                        break;
                    case MailContactBean.ADDRESS_TO:
                        if(timeSpecific > bean.mTimeStampTo){
                            bean.mTimeStampTo = timeSpecific;
                        }
                        bean.mUtility += MailContactBean.UTILTIY_TO_INC;
                        break;
                    case MailContactBean.ADDRESS_SENT:
                        if(timeSpecific > bean.mTimeStampSent){
                            bean.mTimeStampSent = timeSpecific;
                        }
                        bean.mUtility += MailContactBean.UTILTIY_SENT_INC;
                        break;
                }
                existingBeans.add(bean);
            }
        }
        // The results of both batch calls are not checked, so true means the lookup succeeded, not
        // that every write did.
        insertBatch(newBeans);
        updateBeans(existingBeans);
        return true;
    }

    /**
     * All three lists take the message date as their timestamp and count as type 2 (recipient).
     */
    public boolean saveRecipients(Address[] toAddresses,Address[] ccAddresses,Address[] bccAddresses,Date date){
        // date must be non-null because getTime runs before saveAddresses checks anything; a null
        // address array is handled inside saveAddresses, which returns false for it.
        saveAddresses(toAddresses, date.getTime(), MailContactBean.ADDRESS_TO);
        saveAddresses(ccAddresses, date.getTime(), MailContactBean.ADDRESS_TO);
        saveAddresses(bccAddresses, date.getTime(), MailContactBean.ADDRESS_TO);
        return false;
    }

}
