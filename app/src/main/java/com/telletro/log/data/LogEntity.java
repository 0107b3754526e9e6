package com.telletro.log.data;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One stored log record. The message is kept in its own column as JSON through LogMsgConverter;
 * the id is assigned by the database on insert.
 */
@Entity
public class LogEntity {

    @Id(autoincrement = true)
    private Long id;
    private int level;
    private String tag;
    @Convert(converter = LogMsgConverter.class, columnType = String.class)
    private LogMsg msg;

    public LogEntity() {
    }

    public LogEntity(Long id, int level, String tag, LogMsg msg) {
        this.id = id;
        this.level = level;
        this.tag = tag;
        this.msg = msg;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public LogMsg getMsg() {
        return msg;
    }

    public void setMsg(LogMsg msg) {
        this.msg = msg;
    }
}
