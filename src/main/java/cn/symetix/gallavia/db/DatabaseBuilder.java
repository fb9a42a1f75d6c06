package cn.symetix.gallavia.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Turns one kind of object into a database row and back: build reads the current row layout,
 * buildOld the layout of older databases, deconstruct gives the values of a row.
 */
public abstract class DatabaseBuilder<T> {

    public abstract T build(Cursor cursor);

    public abstract T buildOld(Cursor cursor);

    public abstract ContentValues deconstruct(T t);
}
