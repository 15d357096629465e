/*
 * Stores and reads rows of the local SQLite address table, each holding aid, apid, name,
 * createtime, type and seq. Rows are added in bulk by one multi-row insert and removed all at
 * once. They are read back by apid, by name with or without type, or by seq and type, and
 * queryMaxCreateTime gives the largest createtime held. The lookups select the same seven columns
 * in one order, so the two cursor converters can read them by position. The query methods close
 * their cursors in finally blocks, while the converters leave closing to their caller.
 */
package com.evvetra.cloudorder.business.mine.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvetra.cloudorder.business.mine.model.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressDao {

    /**
     * Writes every element of datas in a single multi-row statement, so the rows are added
     * together or the statement fails as a whole. datas must not be empty: with no elements the
     * statement ends right after values and execSQL throws. String.valueOf turns a null aid, apid
     * or name into the text null before it is quoted. createtime, type and seq are appended
     * unquoted as numbers.
     */
    public void insertAddr(List<Address> datas, SQLiteDatabase db) {

        StringBuffer sb = new StringBuffer("insert into address (aid,apid,name,createtime,type,seq) values");
        for (int i = 0; i < datas.size(); i++) {
            Address ad = datas.get(i);
            // text values are quoted and escaped so that quotes in them cannot break the statement
            sb.append("(");
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(ad.getAid())));
            sb.append(",");

            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(ad.getApid())));
            sb.append(",");

            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(ad.getName())));
            sb.append(",");

            sb.append(ad.getCreateDate());
            sb.append(",");

            sb.append(ad.getType());
            sb.append(",");

            sb.append(ad.getSeq());
            sb.append(")");

            // Commas go only between row groups and never after the last, so two addresses give
            // values(...),(...).
            if (i < datas.size() - 1) {
                sb.append(",");
            }
        }

        String sql = sb.toString();
        db.execSQL(sql);
    }

    /**
     * max() returns exactly one row even when the table is empty, so the loop reads a single
     * value; ret stays 0 only if nothing is read.
     */
    public long queryMaxCreateTime(SQLiteDatabase db) {
        long ret = 0;
        String sql = "select max(createtime) from address";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                ret = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    /**
     * The rows come back in stored seq order, but cursorToAddresses renumbers seq on the returned
     * objects from 0.
     */
    public Address[] queryAddressByApid(String apid, SQLiteDatabase db) {
        String sql = "select id,aid,apid,name,createtime,type,seq from address where apid=? order by seq";
        Cursor cursor = db.rawQuery(sql, new String[]{apid});
        try {
            return cursorToAddresses(cursor);
        } finally {
            cursor.close();
        }
    }

    public void deleteAllAddress(SQLiteDatabase db) {
        String sql = "delete from address";
        db.execSQL(sql);
    }

    public Address queryAddressByName(String name, SQLiteDatabase db) {
        String sql = "select id,aid,apid,name,createtime,type,seq from address where name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{name});
        try {
            return cursorToAddress(cursor);
        } finally {
            cursor.close();
        }
    }

    public Address queryAddressByName(String name, String type, SQLiteDatabase db) {
        String sql = "select id,aid,apid,name,createtime,type,seq from address where name=? and type=?";
        Cursor cursor = db.rawQuery(sql, new String[]{name, type});
        try {
            return cursorToAddress(cursor);
        } finally {
            cursor.close();
        }
    }

    public Address queryAddressBySeq(int seq, int type, SQLiteDatabase db) {
        String sql = "select id,aid,apid,name,createtime,type,seq from address where seq=" + seq + " and type=" + type;
        Cursor cursor = db.rawQuery(sql, null);
        try {
            return cursorToAddress(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Always returns a new Address and never null. With no rows its fields keep their defaults,
     * and with several rows each overwrites the one before, so the last row wins. Columns are read
     * by position, so callers must select id, aid, apid, name, createtime, type and seq in that
     * order.
     */
    public Address cursorToAddress(Cursor cursor) {
        Address ad = new Address();
        while(cursor.moveToNext()){
            ad.setId(cursor.getInt(0));
            ad.setAid(cursor.getString(1));
            ad.setApid(cursor.getString(2));
            ad.setName(cursor.getString(3));
            ad.setCreateDate(cursor.getLong(4));
            ad.setType(cursor.getInt(5));
            ad.setSeq(cursor.getInt(6));
        }

        return ad;
    }

    public Address[] cursorToAddresses(Cursor cursor) {
        List<Address> tmp = new ArrayList<>();
        int i = 0;
        while(cursor.moveToNext()){
            Address ad = new Address();
            ad.setId(cursor.getInt(0));
            ad.setAid(cursor.getString(1));
            ad.setApid(cursor.getString(2));
            ad.setName(cursor.getString(3));
            ad.setCreateDate(cursor.getLong(4));
            ad.setType(cursor.getInt(5));
            // seq comes from the row's position in the cursor, not from column 6, so three rows
            // get 0, 1 and 2 whatever values they store.
            ad.setSeq(i++);
            tmp.add(ad);
        }

        Address[] ads = new Address[tmp.size()];
        for (int o = 0; o < tmp.size(); o++) {
            ads[o] = tmp.get(o);
        }
        return ads;
    }
}
