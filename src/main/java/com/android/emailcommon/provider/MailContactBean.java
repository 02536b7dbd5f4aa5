/*
 * Maps one row of the "Contact" table, a cache of mail addresses seen by the app, through ORMLite
 * annotations, with every persisted field stored in its own indexed column. Name, nickname,
 * display-name and company each have parallel pinyin columns. Addresses have three timestamps, a
 * utility value and a contact-type bit mask. decodeDisplyName cleans a raw display-name phrase in
 * a fixed order: outer quotes, then backslash escapes, then MIME encoded words. isVip reads the
 * VIP bit of the type mask.
 */
package com.android.emailcommon.provider;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.regex.Pattern;

import org.apache.james.mime4j.decoder.DecoderUtil;

/**
 * 应用内的联系人地址缓存表
 * table contact field
 */
@DatabaseTable(tableName = MailContactBean.TABLE_NAME)
public class MailContactBean extends EmailContentBean implements EmailContentBean.MailContactsColumns {

    /**
     * Type values are separate bits (1, 128, 512), so several can be ORed into mContactType; isVip
     * tests only the 512 bit.
     */
    public static final int TYPE_EMAIL_CONTACT = 1;
    public static final int TYPE_EXCHANGE_CONTACT = 128;
    public static final int TYPE_VIP_CONTACT = 512;

    public static final int TYPE_NONE = -1;

    public static final int UTILTIY_FROM_INC = 2;
    public static final int UTILTIY_TO_INC = 1;
    public static final int UTILTIY_SENT_INC = 5;

    /**
     * These address roles (1 to 3) are plain codes, not bits like the type values above.
     */
    public static final int ADDRESS_FROM = 1;
    public static final int ADDRESS_TO = 2;
    public static final int ADDRESS_SENT = 3;

    public static final String TABLE_NAME = "Contact";
    public static final String EMAIL_SEPARATOR_PATTERN = ",";

    private static final Pattern REMOVE_OPTIONAL_BRACKET = Pattern
            .compile("^<?([^>]+)>?$");
    /**
     * Strips one optional leading and trailing double quote; a string with a quote inside does not
     * match, so replaceAll leaves it unchanged.
     */
    private static final Pattern REMOVE_OPTIONAL_DQUOTE = Pattern
            .compile("^\"?([^\"]*)\"?$");
    /**
     * Matches a backslash before a backslash or double quote; replacing with group 1 drops the
     * escaping backslash, turning \" into a plain quote.
     */
    private static final Pattern UNQUOTE = Pattern
            .compile("\\\\([\\\\\"])");

    /**
     * String columns default to "" rather than null.
     */
    @DatabaseField(columnName = "emailAddress", index = true, indexName = "Contact_emailAddress")
    public String mEmailAddress = "";

    @DatabaseField(columnName = "name", index = true, indexName = "Contact_name")
    public String mName = "";
    @DatabaseField(columnName = "namePinYin", index = true, indexName = "Contact_namePinYin")
    public String mNamePY = "";
    @DatabaseField(columnName = "namePinYinShort", index = true, indexName = "Contact_namePinYinShort")
    public String mNamePYShort = "";
    @DatabaseField(columnName = "namePinYin2", index = true, indexName = "Contact_namePinYin2")
    public String mNamePY2 = "";
    @DatabaseField(columnName = "namePinYin2Short", index = true, indexName = "Contact_namePinYin2Short")
    public String mNamePY2Short = "";
    @DatabaseField(columnName = "nickNAME", index = true, indexName = "Contact_nickNAME")
    public String mNick = "";
    @DatabaseField(columnName = "nickNAMEPinYin", index = true, indexName = "Contact_nickNAMEPinYin")
    public String mNickPY = "";
    @DatabaseField(columnName = "nickNAMEPinYinShort", index = true, indexName = "Contact_nickNAMEPinYinShort")
    public String mNickPYShort = "";
    @DatabaseField(columnName = "displayName", index = true, indexName = "Contact_displayName")
    public String mDisplayName = "";
    @DatabaseField(columnName = "displayNamePinYin", index = true, indexName = "Contact_displayNamePinYin")
    public String mDisplayNamePY = "";
    @DatabaseField(columnName = "displayNamePinYinShort", index = true, indexName = "Contact_displayNamePinYinShort")
    public String mDisplayNamePYShort = "";
    @DatabaseField(columnName = "company", index = true, indexName = "Contact_company")
    public String mCompanyName = "";
    @DatabaseField(columnName = "companyPinyin", index = true, indexName = "Contact_companyPinyin")
    public String mCompanyNamePY = "";
    @DatabaseField(columnName = "companyPinyinShort", index = true, indexName = "Contact_companyPinyinShort")
    public String mCompanyNamePYShort = "";
    @DatabaseField(columnName = "phoneNumber", index = true, indexName = "Contact_phoneNumber")
    public String mPhoneNumber = "";
    /**
     * Each timestamp is -1 until a value is assigned.
     */
    @DatabaseField(columnName = "timeStampFrom", index = true, indexName = "Contact_timeStampFrom")
    public long mTimeStampFrom = -1;
    @DatabaseField(columnName = "timeStampTo", index = true, indexName = "Contact_timeStampTo")
    public long mTimeStampTo = -1;
    @DatabaseField(columnName = "timeStampSent", index = true, indexName = "Contact_timeStampSent")
    public long mTimeStampSent = -1;
    /**
     * A new bean starts as TYPE_NONE, so isVip returns false until a type is set.
     */
    @DatabaseField(columnName = "type", index = true, indexName = "Contact_type")
    public long mContactType = TYPE_NONE;
    @DatabaseField(columnName = "utility", index = true, indexName = "Contact_utility")
    public long mUtility = -1;

    /**
     * Decodes the display-name from an encoded phrase by stripping leading &
     * trailing DQUOTEs, decoding backslash-escaped characters and decoding
     * encoded words.
     *
     * @param displayName The String containing the phrase
     * @return The String with decoded characters, or null if it is empty
     */
    public static String decodeDisplyName(String displayName) {

        if (displayName != null) {
            // Outer quotes go first; unescaping first would turn a trailing \" into a bare quote
            // that this step would then strip. "\"Bob\"" becomes Bob.
            displayName = REMOVE_OPTIONAL_DQUOTE.matcher(displayName)
                    .replaceAll("$1");

            String unquoted = UNQUOTE.matcher(displayName).replaceAll("$1");

            // Decodes RFC 2047 encoded words with mime4j; text without encoded words passes
            // through.
            displayName = DecoderUtil.decodeEncodedWords(unquoted);

            // An empty result becomes null, so callers test only for null; input "\"\"" is
            // stripped to "" and returns null.
            if (displayName.length() == 0) {
                displayName = null;
            }
        }

        // A null argument skips every step and comes back as null.
        return displayName;
    }

    /**
     * 是否来自“重要的”vip联系人
     */
    public boolean isVip() {
        // This checks only the 512 bit, so other type bits set alongside it do not change the
        // result. TYPE_NONE has every bit set and is no VIP.
        return mContactType != TYPE_NONE && (mContactType & TYPE_VIP_CONTACT) > 0;
    }

}
