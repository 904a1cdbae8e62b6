/*
 * Names the two supported storage backends, SQLite and MySQL.
 */
package com.jalvivia.common.database;

public enum StorageType {
    SQLITE,
    MYSQL
}
