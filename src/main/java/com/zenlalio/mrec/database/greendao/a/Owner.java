package com.zenlalio.mrec.database.greendao.a;

/**
 * 表示日程的所有人。
 */
public class Owner {
}
