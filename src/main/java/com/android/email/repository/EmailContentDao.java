/*
 * Base DAO type for email content beans, all keyed by Long ids.
 */
package com.android.email.repository;

import com.android.emailcommon.provider.EmailContentBean;
import com.j256.ormlite.dao.Dao;

public interface EmailContentDao<T extends EmailContentBean> extends Dao<T, Long> {
}
