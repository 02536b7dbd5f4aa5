/*
 * Checks that MailContactDao records each address in the recipient lists it is given as a contact,
 * with name, send time and a use count. The stored pinyin columns let a Chinese name be found by
 * its full spelling or by its initials. The second test checks isVip against the contact type
 * bits.
 */
package com.android.email.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.MailContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailContactDaoTest extends DataTestSupport {

    @Test
    public void recipientsAreRecordedAndFoundByPinyin() throws Exception {
        MailContactDao dao = MailContactDao.getInstance(context);
        Date sent = new Date(1700000000000L);
        // Three addresses across the two lists give the three rows counted at the end; the null
        // third list adds none.
        dao.saveRecipients(Address.unpack("张三 <zhang@example.com>, li@example.com"),
                Address.unpack("Wang Wu <wang@example.com>"), null, sent);

        MailContactBean zhang = dao.findByEmailAddress("zhang@example.com");
        assertEquals("张三", zhang.mDisplayName);
        assertEquals(sent.getTime(), zhang.mTimeStampTo);
        // Only sending was recorded, so the from-timestamp stays 0 and the utility count is 1
        // after this single use.
        assertEquals(0, zhang.mTimeStampFrom);
        assertEquals(1, zhang.mUtility);

        // Either the full-spelling match or the initials prefix match finds the contact, and only
        // the one contact with a Chinese name matches.
        List<MailContactBean> found = dao.queryBuilder().where()
                .like("displayNamePinYin", "%zhangsan%").or()
                .like("displayNamePinYinShort", "zs%").query();
        assertEquals(1, found.size());
        assertEquals("zhang@example.com", found.get(0).mEmailAddress);
        assertEquals(3, dao.queryForAll().size());
    }

    @Test
    public void onlyTheVipBitMakesAContactAVip() throws Exception {
        MailContactBean contact = new MailContactBean();
        assertFalse(contact.isVip());
        contact.mContactType = MailContactBean.TYPE_EMAIL_CONTACT;
        assertFalse(contact.isVip());
        // The VIP bit is ORed onto the existing type, and only with it set does isVip become true.
        contact.mContactType |= MailContactBean.TYPE_VIP_CONTACT;
        assertTrue(contact.isVip());
    }
}
