/*
 * Caches messages in the local SQLite message table through static methods, each taking the
 * caller's open database. Messages fall into two groups by messagetype: an argument of "1" selects
 * type-1 rows, and any other value, null included, selects all rows whose type is not "1". The
 * paging, id, timestamp, lookup, read-marking and unread-count methods apply this split. Reads
 * filter on a user id, which the paging query takes as an argument and the others read from SPUtil
 * under Constants.SP_LOGIN_USERID. Full-row reads map columns through cursorToList, and update
 * changes one message matched on both id and type.
 */
package com.evvetra.cloudorder.business.mine.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvetra.cloudorder.base.Constants;
import com.evvetra.cloudorder.base.util.SPUtil;
import com.evvetra.cloudorder.base.util.StringUtil;
import com.evvetra.cloudorder.business.mine.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {


	/**
	 * 新增消息到本地缓存表
	 * @param model
	 * @param db
	 */
	public static void insert(MessageModel model, SQLiteDatabase db) {
		// The thirteen placeholders bind addargs in this column order, and cursorToList reads the
		// same columns back at positions 1 to 13.
		String sql = "insert into message (id,addtime,deletestatus,message,starttime,endtime,userid,isread," +
                "lastupdatetime,messagetype,distributeid,ntitle,nsenddept) values " +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String[] addargs = new String[]{model.getId(), model.getAddtime(),
				model.getDeletestatus(), model.getMessage(), model.getStarttime(),
				model.getEndtime(), model.getUserid(), model.getIsread(),
                model.getLastupdatetime(),model.getMessageType(),model.getDistributeId(),
                model.getnTitle(),model.getnSendDept()};
		db.execSQL(sql, addargs);
	}

	/**
	 * 查询登录用户的消息
	 * @param userid
	 * @param db
	 * @return
	 */
	public static List<MessageModel> queryByUserIdAndLastUpdatetime(String userid, String deleteStatus, String messagetype, int startRow, int count, SQLiteDatabase db) {
	    // Pages the user's messages newest first by addtime. SQLite reads LIMIT a,b as offset a
	    // and count b, so startRow 20 with count 10 gives rows 21 to 30. Only userid and
	    // deleteStatus are bound as arguments; startRow and count are ints appended to the text.
	    String sql = "select * from message where userid=?  and ";

        if("1".equals(messagetype)){
            sql+="messagetype='1' and deletestatus=? order by addtime desc";
        } else {
            sql+="messagetype!='1' and deletestatus=? order by addtime desc";
        }
        sql += " limit "+startRow+","+count;
		Cursor cursor = db.rawQuery(sql, new String[]{userid, deleteStatus});
		try {
			return cursorToList(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 根据主键更新消息的状态
	 * @param model
	 * @param db
	 */
	public static void update(MessageModel model, SQLiteDatabase db) {
		StringBuffer set = new StringBuffer();
		List<String> args = new ArrayList<String>();
	    int i=0;
		// Each non-empty field adds one assignment and one argument in the same order, which keeps
		// placeholders and args aligned. Every assignment after addtime is written with a leading
		// comma.
		if(!StringUtil.isEmpty(model.getAddtime())){
			set.append("addtime=?");
			args.add(model.getAddtime());
			++i;
		}

		if(!StringUtil.isEmpty(model.getDeletestatus())){
			set.append(",deletestatus=?");
			args.add(model.getDeletestatus());
			++i;
		}

		if(!StringUtil.isEmpty(model.getMessage())){
			set.append(",message=?");
			args.add(model.getMessage());
			++i;
		}

		if(!StringUtil.isEmpty(model.getStarttime())){
			set.append(",starttime=?");
			args.add(model.getStarttime());
			++i;
		}

		if(!StringUtil.isEmpty(model.getEndtime())){
			set.append(",endtime=?");
			args.add(model.getEndtime());
			++i;
		}

		if(!StringUtil.isEmpty(model.getUserid())){
			set.append(",userid=?");
			args.add(model.getUserid());
			++i;
		}

		if(!StringUtil.isEmpty(model.getIsread())){
			set.append(",isread=?");
			args.add(model.getIsread());
			++i;
		}

		if(!StringUtil.isEmpty(model.getLastupdatetime())){
			set.append(",lastupdatetime=?");
			args.add(model.getLastupdatetime());
			++i;
		}

		String str = set.toString();
		// only the leading separator is dropped when addtime is not set
		if(str.startsWith(",")){
			str = str.substring(1);
		}

		// id and messagetype are added after the SET arguments so they fill the WHERE
		// placeholders. For example, with only isread and lastupdatetime set, the clause becomes
		// isread=?,lastupdatetime=? and args are [isread, lastupdatetime, id, messagetype].
		String sql = "update message set "+str+" where id=? and messagetype=?";
		args.add(model.getId());
		args.add(model.getMessageType());
        db.execSQL(sql, args.toArray());
	}

	/**
	 * 查询所有的消息主键
	 * @return
	 */
	public static List<String> selectAllID(String messageType,SQLiteDatabase db){
		String sql = "select id from message where userid=? ";

        if("1".equals(messageType)){
            sql += " and messagetype='1'";
        } else {
            sql += " and messagetype!='1'";
        }

		// The user id comes from SPUtil, so the ids returned belong only to the logged-in user.
		Cursor c = db.rawQuery(sql, new String[]{SPUtil.getString(Constants.SP_LOGIN_USERID)});
		List<String> ids = new ArrayList<String>();
		while(c.moveToNext()){
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}


	/**
	 * 查询消息表中的最大时间戳
	 * @return
	 */
	public static String selectMaxUpdateTime(String messageType, SQLiteDatabase db){
		 // The empty string is the result if the cursor yields no row. max() yields one row, so
		 // the loop reads at most one value.
		 String maxUpdateTime = "";
		 String sql = "select max(lastupdatetime) from message where userid=?";
        if("1".equals(messageType)){
            sql +=" and messagetype='1'";
        } else {
            sql +=" and messagetype!='1'";
        }

		 Cursor c = db.rawQuery(sql, new String[]{SPUtil.getString(Constants.SP_LOGIN_USERID)});
		 while(c.moveToNext()){
			 maxUpdateTime = c.getString(0);
		 }
		c.close();
		return maxUpdateTime;
	}

	/**
	 * Returns every row matching the logged-in user, message id and delete status as a list, which
	 * is empty when nothing matches.
	 */
	public static List<MessageModel> selectByUserIdAndMessageId(String messageId, String deleteStatus, String messagetype, SQLiteDatabase db) {
        String sql = "select * from message where userid=? and id=? and deletestatus=? ";
        if("1".equals(messagetype)){
            sql +=" and messagetype='1'";
        } else {
            sql +=" and messagetype!='1'";
        }
		Cursor cursor = db.rawQuery(sql, new String[]{SPUtil.getString(Constants.SP_LOGIN_USERID), messageId, deleteStatus});
		try {
			return cursorToList(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 游标转换为List
	 * @param cursor
	 * @return 实体对象集合
	 */
	public static List<MessageModel> cursorToList(Cursor cursor) {
		// Reads by position and expects select * to give an integer key at 0, followed by the
		// thirteen columns in the order insert writes them. Adding or reordering a table column
		// shifts every later field.
		List<MessageModel> list = new ArrayList<MessageModel>();
		while(cursor.moveToNext()){
			MessageModel model = new MessageModel();
			model.setMid(cursor.getInt(0));
			model.setId(cursor.getString(1));
			model.setAddtime(cursor.getString(2));
			model.setDeletestatus(cursor.getString(3));
			model.setMessage(cursor.getString(4));
			model.setStarttime(cursor.getString(5));
			model.setEndtime(cursor.getString(6));
			model.setUserid(cursor.getString(7));
			model.setIsread(cursor.getString(8));
			model.setLastupdatetime(cursor.getString(9));
            model.setMessageType(cursor.getString(10));

            model.setDistributeId(cursor.getString(11));
            model.setnTitle(cursor.getString(12));
            model.setnSendDept(cursor.getString(13));
			list.add(model);
		}
		return list;
	}

	/**
     * 批量修改消息为已读状态
     * @param ids
     * @param db
     */
    public static void batchUpdateReadStatus(List<String> ids, String messagetype,SQLiteDatabase db) {
        // Sets isread to 1 for the listed ids within the chosen group. No userid filter is added,
        // so matching rows of any user change. Two ids a and b build id in('a','b').
        StringBuffer sb = new StringBuffer();
        sb.append("update message set isread=1 where id in(");
        for (int i = 0; i < ids.size(); i++) {
            // ids are quoted and escaped so that quotes in them cannot break the statement
            if(i<ids.size()-1){
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(ids.get(i))) + ",");
            }else{
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(ids.get(i))));
            }
        }

        if("1".equals(messagetype)){
            sb.append(") and messagetype='1'");
        } else {
            sb.append(") and messagetype!='1'");
        }

        db.execSQL(sb.toString(), new String[]{});
    }


    /**
     * 获取未读消息的条数
     */
    public static int selectNoReadCount(String messagetype, SQLiteDatabase db) {
        // Counts rows among messages with deletestatus 2 whose isread is 2, the value other than
        // the 1 that batchUpdateReadStatus writes. count() always returns exactly one row, so
        // column 0 is present after the single moveToNext.
        String sql = "select count(1) from message where userid=? and isread=2 and deletestatus=2 ";
        if("1".equals(messagetype)){
            sql +="and messagetype=1";
        } else {
            sql +=" and messagetype!='1'";
        }
        Cursor cursor = db.rawQuery(sql, new String[]{SPUtil.getString(Constants.SP_LOGIN_USERID)});
        cursor.moveToNext();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Removes messages of every user and type, not only the logged-in user's.
     */
    public static void cleanTable(SQLiteDatabase db) {
        String sql = "delete from message";
        db.execSQL(sql, new String[]{});
    }
}
