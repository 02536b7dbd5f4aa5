/*
 * Wraps an ORMLite base DAO for email content beans so that successful writes notify a shared
 * DatabaseObserverble. The overridden create, delete and update entry points go to bean-level
 * helpers. Each helper calls the superclass operation and then checks the row count. If observers
 * are registered, it sends an item-level notification, and otherwise a generic notifyChanged.
 * Batch methods run their writes inside callBatchTasks, collect the affected beans, and notify
 * once afterwards. Deletes by id read the beans first so observers still receive them. The batch
 * and query helpers catch SQLException, print it and return 0, null or what they collected.
 */
package com.android.email.repository;

import android.content.ContentValues;

import com.android.email.database.DatabaseObserver;
import com.android.email.database.DatabaseObserver.Operation;
import com.android.email.database.DatabaseObserverble;
import com.android.emailcommon.provider.EmailContentBean;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Ids are Long. Subclasses supply the bean type through one of the protected constructors, either
 * as a Class or as a table config.
 */
public abstract class EmailContentDaoImpl<T extends EmailContentBean> extends BaseDaoImpl<T, Long> implements EmailContentDao<T> {
	
	/**
	 * One per DAO instance and used by every write method here. hasObservers decides whether a
	 * write pays for an extra query to build an item-level notification or just calls
	 * notifyChanged.
	 */
	protected final DatabaseObserverble observable = new DatabaseObserverble();

	@Override
	public int create(T data)throws SQLException {
		// Routed through insertBean so a single insert notifies observers. insertBatch calls
		// super.create directly instead, so its rows are announced once as a group rather than one
		// by one.
		return insertBean(data);
	}

	@Override
	public T createIfNotExists(T data) throws SQLException {
		// Unlike the other overrides, this path sends no notification, even when a row is created.
		return (T) createIfNotExistsBean(data);
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(T data)throws SQLException {
		// Also passes straight through without notifying. insertOrUpdateBatch is the variant that
		// reports created and updated rows.
		return createOrUpdateBean(data);
	}

	@Override
	public int delete(T data) throws SQLException {
		return deleteBean(data);
	}

	@Override
	public int deleteById(Long id) throws SQLException {
		// The id must be a Long. A raw call with an Integer or any other boxed type throws
		// ClassCastException in the compiler's bridge method, before this body runs.
		return deleteRecordById(id);
	}

	@Override
	public int update(T data) throws SQLException {
		return updateBean(data);
	}

	@Override
	public int updateId(T data, Long newId) throws SQLException {
		return updateBeanId(data, newId);
	}

	protected EmailContentDaoImpl(ConnectionSource connectionSource,
			DatabaseTableConfig<T> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	protected EmailContentDaoImpl(ConnectionSource connectionSource,
			Class<T> clazz) throws SQLException {
		super(connectionSource, clazz);
	}
	
	public void registerObserver(DatabaseObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterObserver(DatabaseObserver observer) {
		observable.unregisterObserver(observer);
	}
	
	/**
	 * Builds an IN clause on _id. Returns null, not an empty list, when the query throws, so
	 * callers must allow for that. deleteIds and the update batches use it to capture beans for
	 * their notifications.
	 */
	public List queryByIds(Collection ids){
		List data = null;
		try {
			QueryBuilder qb = queryBuilder();
			qb.where().in("_id", ids);
			data = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns null both when no row has this id and when the query throws.
	 */
	public EmailContentBean queryById(long id){
		EmailContentBean data = null;
		try {
			data = queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Sets one column on one row inside a batch task and returns the row count, or 0 if the batch
	 * throws. Observers get the bean re-read after the update, so they see the stored value rather
	 * than the caller's input.
	 */
	public int updateColumn(long id, String columnName, Object value){
		int result = 0;
		try {
			result = (Integer) callBatchTasks(new Callable() {
				public Integer call() throws SQLException {
					UpdateBuilder b = updateBuilder();
			        b.where().idEq(id);
			        b.updateColumnValue(columnName, value);
			    	int updateCount = b.update();
			    	if(updateCount != 0){
			    		if(observable.hasObservers()){
							// If the row cannot be read back, no notification is sent even though
							// the update counted.
							EmailContentBean data = queryForId(id);
							if(data != null){
								observable.notifyItemChanged(Operation.Update, data);
							}
						}else{
							observable.notifyChanged();
						}
			    	}
			    	return updateCount;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * With null or empty ids no where clause is added, so the column is set on every row. For
	 * example, ids {3, 7} updates those two rows and notifies with the two beans re-read. An empty
	 * list updates the whole table and re-reads it with queryForAll.
	 */
	public int updateColumnByIds(Collection ids, String columnName, Object value){
		int result = 0;
		try {
			result = (Integer)callBatchTasks(new Callable() {
				@Override
				public Integer call() throws SQLException {
					UpdateBuilder b = updateBuilder();
			        if(ids != null && ids.size() > 0){
			        	b.where().in("_id", ids);
			        }
			        b.updateColumnValue(columnName, value);
			    	int updateCount = b.update();
			    	if(updateCount > 0){
			    		if(observable.hasObservers()){
							List data = ids != null && ids.size() > 0 ? queryByIds(ids) : queryForAll();
							observable.notifyItemsChanged(Operation.Update, data);
						}else{
							observable.notifyChanged();
						}
			    	}
			    	return updateCount;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The empty list takes the no-filter branch of updateColumnByIds, so every row is updated.
	 */
	public int updateColumnAll(String columnName, Object value){
		return updateColumnByIds(new ArrayList(), columnName, value);
	}
	
	/**
	 * Each ContentValues key is used as a column name on the single row with this id. It re-reads
	 * and notifies whenever a row changed, without checking hasObservers and without a
	 * notifyChanged fallback.
	 */
	public int updateValues(final long id, final ContentValues values){
		try {
			return (Integer) callBatchTasks(new Callable() {
       			@Override
    			public Integer call() throws SQLException {
       				UpdateBuilder b = updateBuilder();
       				b.where().eq("_id", id);
       				for (String key : values.keySet()){
       					b.updateColumnValue(key, values.get(key));
       				}
       				int updateCount = b.update();
       				if(updateCount > 0){
       					EmailContentBean data = queryById(id);
       					if(data != null){
       						observable.notifyItemChanged(Operation.Update, data);
       					}
       				}
       				
    				return updateCount;
    			}
       		});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * valuesById must map Long ids to ContentValues. Each id gets its own UpdateBuilder. The
	 * returned count is the number of ids whose update touched at least one row, not a total of
	 * rows.
	 */
	public int updateValuesBatch(final Map valuesById){
		final List updatedIds = new ArrayList();
		int result = 0;
		try {
			result = (Integer)callBatchTasks(new Callable() {
       			@Override
    			public Integer call() throws SQLException {
       				int updatedCount = 0;
       				Set<Long> keys = (Set<Long>) valuesById.keySet();
       				for(Long id: keys){
       					UpdateBuilder b = updateBuilder();
           				b.where().eq("_id", id);
           				ContentValues values = (ContentValues)valuesById.get(id);
           				for (String key : values.keySet()){
           					b.updateColumnValue(key, values.get(key));
           				}
           				int updateCount = b.update();
           				if(updateCount > 0){
           					updatedCount++;
           					updatedIds.add(id);
           				}
       				}
       				return updatedCount;
    			}
       		});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// This runs after callBatchTasks returns, with the changed beans re-read by id. When the
		// batch throws, result stays 0 and nothing is sent.
		if(result > 0){
			List data = queryByIds(updatedIds);
			observable.notifyItemsChanged(Operation.Update, data);
		}
		
		return result;
	}
	
	/**
	 * Counts only elements whose create returned 1 and sends one Insert notification with those
	 * same objects. For example, three beans where one create returns 0 give a result of 2 and a
	 * two-item notification.
	 */
	public int insertBatch(final Collection datas){
		final List createdData = new ArrayList();
		int result = 0;
		try {
			result = (Integer)callBatchTasks(new Callable() {
				public Integer call() throws SQLException {
					int effectCount = 0;
					for(Object data : datas){
			    		int createCount = EmailContentDaoImpl.super.create((T) data);
						if(createCount == 1){
			    			effectCount++;
			    			createdData.add(data);
			    		}
			    	}
					return effectCount;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(result > 0){
			observable.notifyItemsChanged(Operation.Insert, createdData);
		}
		return result;
	}
	
	public int insertBean(EmailContentBean data) throws SQLException {
		// The cast to T is unchecked. An Insert notification follows only when exactly one row was
		// created, and SQLException propagates to the caller.
		int result = super.create((T) data);
		if(result == 1){
			observable.notifyItemChanged(Operation.Insert, data);//notify observer data insert successed.
		}
		return result;
	}
	
	public CreateOrUpdateStatus createOrUpdateBean(EmailContentBean data) throws SQLException{
		return super.createOrUpdate((T) data);
	}
	
	/**
	 * Created elements go into one Insert notification and updated elements into one Update
	 * notification, both sent after the batch ends. The result counts both kinds, and an element
	 * reported as neither created nor updated is left out of every list.
	 */
	public int insertOrUpdateBatch(final Collection datas){
		final List insertedData = new ArrayList();
		final List updatedData = new ArrayList();
		int result = 0;
		try {
			result = (Integer)callBatchTasks(new Callable() {
				public Integer call() throws SQLException {
					int effectCount = 0;
					for(Object data : datas){
						CreateOrUpdateStatus status = EmailContentDaoImpl.super.createOrUpdate((T) data);
			    		if(status.isCreated()){
			    			effectCount ++;
			    			insertedData.add(data);
			    		}else if(status.isUpdated()){
			    			effectCount ++;
			    			updatedData.add(data);
			    		}
			    	}
					return effectCount;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(insertedData.size() > 0){
			observable.notifyItemsChanged(Operation.Insert, insertedData);
		}
		if(updatedData.size() > 0){
			observable.notifyItemsChanged(Operation.Update, updatedData);
		}
		
		return result;
	}
	
	@Deprecated
	public EmailContentBean createIfNotExistsBean(EmailContentBean data) throws SQLException{
		return super.createIfNotExists((T) data);
	}
	
	@Override
	public int delete(Collection<T> datas) throws SQLException {
		// Observers receive a list copied from the passed collection, so they get the beans as
		// given by the caller, not as re-read from the database.
		int result = super.delete(datas);
		if(result > 0){//notify observer that datas delete successed.
			if(observable.hasObservers()){
				observable.notifyItemsChanged(Operation.Delete, new ArrayList(datas));
			}else{
				observable.notifyChanged();
			}
		}
		return result;
	}
	
	public int deleteBean(EmailContentBean data) throws SQLException {
		int result = super.delete((T) data);
		// Only a result of exactly one row counts as success. A 0 means no row matched, and
		// nothing is sent.
		if(result == 1){//notify observer that data delete successed
			if(observable.hasObservers()){
				observable.notifyItemChanged(Operation.Delete, data);
			}else{
				observable.notifyChanged();
			}
		}
		return result;
	}
	
	@Override
	@Deprecated
	public int delete(PreparedDelete<T> preparedStatement) throws SQLException {
		// A prepared delete yields no beans, so only the generic notifyChanged is possible.
		int result = super.delete(preparedStatement);
		if(result > 0){
			observable.notifyChanged();
		}
		return result;
	}
	
	public int deleteRecordById(Long id) throws SQLException{
		EmailContentBean data = null;
		if(observable.hasObservers()){//If there are observers, query object first, because if successed delete object, you will donot get object.
			data = queryForId(id);
		}
		// If no row had this id, result is 0 and the null pre-read bean is never sent.
		int result = super.deleteById(id);
		if(result == 1){//notify observer that data delete successed
			if(observable.hasObservers()){
				observable.notifyItemChanged(Operation.Delete, data);
			}else{
				observable.notifyChanged();
			}
		}
		return result;
	}
	
	@Override
	public int deleteIds(Collection<Long> ids) throws SQLException {
		List data = null;
		if(observable.hasObservers()){//If there are observers, query objects first, because if successed delete object, you will donot get object.
			data = queryByIds(ids);
		}
		int result = super.deleteIds(ids);
		if(result > 0){//notify observer that datas delete successed.
			if(observable.hasObservers()){
				observable.notifyItemsChanged(Operation.Delete, data);
			}else{
				observable.notifyChanged();
			}
		}
		return result;
	}
	
	@Override
	@Deprecated
	public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
		// Passes through with no notification of any kind.
		return super.update(preparedUpdate);
	}
	
	public int updateBean(EmailContentBean data) throws SQLException {
		int result = super.update((T) data);
		if(result == 1){
			if(observable.hasObservers()){//notify observer that data update successed
				observable.notifyItemChanged(Operation.Update, data);
			}else{
				observable.notifyChanged();
			}
		}
		return result;
	}
	
	/**
	 * Updates each bean by its id through the superclass, so no per-row notification fires. Beans
	 * whose update returned 1 are collected and sent in one Update notification after the batch.
	 */
	public int updateBeans(Collection datas) {
		final List updatedData = new ArrayList();
		int result = 0;
		try {
			result = (Integer) callBatchTasks(new Callable() {
				public Integer call() throws SQLException {
					int effectCount = 0;
					for(Object data : datas){
			    		int updateCount = EmailContentDaoImpl.super.update((T) data);
						if(updateCount == 1){
			    			updatedData.add(data);
			    			effectCount ++;
			    		}
			    	}
					return effectCount;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(result > 0){
			observable.notifyItemsChanged(Operation.Update, updatedData);
		}
		return result;
	}
	
	@Deprecated
	public int updateBeanId(EmailContentBean data, Long newId) throws SQLException {
		int result = super.updateId((T) data, newId);
		if(result == 1){//notify observer that data update successed
			if(observable.hasObservers()){
				observable.notifyItemChanged(Operation.Update, data);
			}else{
				observable.notifyChanged();
			}
		}
		return result;
	}
	
	@Override
	@Deprecated
	public int updateRaw(String statement, String... arguments) throws SQLException {
		// Raw SQL yields no beans, so a positive count only triggers notifyChanged.
		int result = super.updateRaw(statement, arguments);
		if(result > 0){//notify observer data update successed.
			observable.notifyChanged();
		}
		return result;
	}
	
	/**
	 * Selects only the _id column, so each returned bean carries just its id, which is copied from
	 * mId. A failing query yields an empty list, not null.
	 */
	public List queryAllIds(){
		List ids = new ArrayList();
		QueryBuilder qb = queryBuilder();
		qb.selectColumns("_id");
		
		try {
			List data = qb.query();
			if(data != null){
				for(EmailContentBean bean : (List<EmailContentBean>) data){
					ids.add(bean.mId);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return ids;
	}
}
