/*
 * Keeps system messages per owner in the local T_SYSTEM_MESSAGE table, fills it from the cloud
 * server, and tracks read and handled flags. One instance per process is created lazily from the
 * first caller's application context and uses a single DBOpenHelper. Downloaded batches are
 * inserted in one transaction, and a message is skipped when a row with the same message id for
 * that owner already exists. The single-message save inserts without that check. Pages are read
 * newest first by initiate time, which is stored as epoch milliseconds.
 */
package cn.zenrerio.padbotlib.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.zenrerio.padbotlib.common.DBOpenHelper;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.domain.SystemMsgVoListResult;
import cn.zenrerio.padbotlib.util.DateUtils;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息服务：消息保存在本地数据库（T_SYSTEM_MESSAGE），从云服务器同步
 */
public class SystemMsgService {

    private static final String TAG = "SystemMsgService";

    /**
     * 每次从数据库加载的消息条数
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Created on the first getInstance call and guarded by that synchronized method.
     */
    private static SystemMsgService instance;

    private DBOpenHelper dbOpenHelper;

    private SystemMsgService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * The context of later calls is ignored once the instance exists; keeping the application
     * context means no Activity is held for the life of the process.
     */
    public static synchronized SystemMsgService getInstance(Context context) {
        if (instance == null) {
            instance = new SystemMsgService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 保存一条本地产生的系统消息
     */
    public boolean saveSystemMessageToDB(SystemMsgVo systemMsgVo) {
        if (systemMsgVo == null || StringUtils.isEmpty(systemMsgVo.getOwner())) {
            return false;
        }
        // Unlike the list overload, this does no duplicate check, and it stores the message's own
        // read flag.
        return dbOpenHelper.getWritableDatabase().insert("T_SYSTEM_MESSAGE", null,
                toContentValues(systemMsgVo, systemMsgVo.getOwner(), systemMsgVo.getIsRead())) != -1;
    }

    /**
     * 保存从服务器下载的系统消息，已保存过的（同一消息id）跳过
     *
     * @param isRead 是否按已读保存
     * @return 有新保存的消息时返回true
     */
    public boolean saveSystemMessageToDB(String owner, List<SystemMsgVo> systemMsgVoList, boolean isRead) {
        if (StringUtils.isEmpty(owner) || systemMsgVoList == null || systemMsgVoList.isEmpty()) {
            return false;
        }
        boolean isSaved = false;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SystemMsgVo vo : systemMsgVoList) {
                // Empty message ids skip the check and are inserted without de-duplication.
                if (StringUtils.isNotEmpty(vo.getMessageId())) {
                    // The message id is stored in the muid column, so the lookup matches on that
                    // column.
                    Cursor cursor = db.query("T_SYSTEM_MESSAGE", new String[]{"id"},
                            "muid = ? AND owner = ?", new String[]{vo.getMessageId(), owner},
                            null, null, null);
                    boolean exists;
                    try {
                        exists = cursor.moveToFirst();
                    } finally {
                        cursor.close();
                    }
                    if (exists) {
                        continue;
                    }
                }
                // isRead applies to the whole batch, so a single call cannot mix read and unread
                // messages.
                if (db.insert("T_SYSTEM_MESSAGE", null, toContentValues(vo, owner, isRead)) != -1) {
                    isSaved = true;
                }
            }
            // The transaction is committed even when every message was skipped; an exception
            // before this point rolls back the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return isSaved;
    }

    private ContentValues toContentValues(SystemMsgVo vo, String owner, boolean isRead) {
        ContentValues values = new ContentValues();
        values.put("muid", vo.getMessageId());
        values.put("owner", owner);
        values.put("target", vo.getTarget());
        values.put("title", vo.getTitle());
        values.put("content", vo.getContent());
        values.put("add_content", vo.getAddContent());
        values.put("biz_type", vo.getBizType());
        Date initiateDate = DateUtils.convert(vo.getInitiateTime());
        // init_time holds epoch milliseconds. An initiate time that DateUtils.convert cannot turn
        // into a Date is stored as the current time, so that message sorts as the newest.
        values.put("init_time", initiateDate != null ? initiateDate.getTime() : new Date().getTime());
        values.put("is_read", isRead ? 1 : 0);
        // is_handle is taken from the message itself, while is_read comes from the argument.
        values.put("is_handle", vo.getIsHandle() ? 1 : 0);
        return values;
    }

    /**
     * 从数据库加载一页系统消息
     *
     * @param offset 已加载的消息条数，从这之后开始加载
     * @return 按发起时间从新到旧排列的消息
     */
    public List<SystemMsgVo> getSystemMessageFromDB(String owner, int offset) {
        List<SystemMsgVo> messageList = new ArrayList<SystemMsgVo>();
        if (StringUtils.isEmpty(owner)) {
            return messageList;
        }
        // LIMIT offset,20 on init_time DESC: offset 0 gives the 20 newest and offset 20 the next
        // 20. Unlike the chat pages, these rows are not reversed.
        Cursor cursor = dbOpenHelper.getReadableDatabase().query("T_SYSTEM_MESSAGE",
                new String[]{"id", "muid", "owner", "target", "title", "content", "add_content",
                        "biz_type", "init_time", "is_read", "is_handle"},
                "owner = ?", new String[]{owner}, null, null, "init_time DESC, id DESC",
                offset + "," + PAGE_SIZE);
        try {
            while (cursor.moveToNext()) {
                messageList.add(new SystemMsgVo(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        DateUtils.convert(new Date(cursor.getLong(8))),
                        cursor.getInt(9) == 1, cursor.getInt(10) == 1));
            }
        } finally {
            cursor.close();
        }
        return messageList;
    }

    /**
     * 把用户的系统消息全部设为已读
     */
    public void setSystemMessageIsReadYes(String owner) {
        if (StringUtils.isEmpty(owner)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        dbOpenHelper.getWritableDatabase().update("T_SYSTEM_MESSAGE", values,
                "owner = ? AND is_read = 0", new String[]{owner});
    }

    /**
     * 把一条系统消息设为已处理
     */
    public void setSystemMessageIsHandleYes(int dbId) {
        ContentValues values = new ContentValues();
        values.put("is_handle", 1);
        // Matches on the local row id, not the server message id; an id with no row changes
        // nothing.
        dbOpenHelper.getWritableDatabase().update("T_SYSTEM_MESSAGE", values, "id = ?",
                new String[]{String.valueOf(dbId)});
    }

    /**
     * 未读系统消息数
     */
    public int getUnreadSystemMessageCount(String owner) {
        if (StringUtils.isEmpty(owner)) {
            return 0;
        }
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM T_SYSTEM_MESSAGE WHERE owner = ? AND is_read = 0",
                new String[]{owner});
        try {
            // COUNT(*) without GROUP BY returns one row, so the 0 fallback covers only an empty
            // cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 从服务器加载尚未下载的系统消息
     */
    public SystemMsgVoListResult getUnLoadSystemMessageListFromServer(String username) {
        Log.i(TAG, "-------getUnLoadSystemMessageListFromServer--------");
        // An empty username returns code 80000 without a request; no response or an empty body
        // returns 90000.
        if (StringUtils.isEmpty(username)) {
            return new SystemMsgVoListResult(80000);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", username);
        params.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP
                + "cloudserver/loadUnloadSystemMessage.action", params);
        if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
            return new SystemMsgVoListResult(90000);
        }
        // The body is parsed as JSON into SystemMsgVoListResult. saveSystemMessageToDB can store
        // its messages, and changeSystemMessageUnloadYesToServer then marks them as downloaded on
        // the server.
        return JsonUtils.jsonToObject(httpResult.getEntity(), SystemMsgVoListResult.class);
    }

    /**
     * 告知服务器：发起时间不晚于latestInitiateTime的系统消息已下载
     */
    public HandleResult changeSystemMessageUnloadYesToServer(String username, String latestInitiateTime) {
        // Uses the same codes as the load call: 80000 for an empty argument, 90000 for no response
        // or an empty body.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(latestInitiateTime)) {
            return new HandleResult(80000);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", username);
        params.put("t", latestInitiateTime);
        params.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP
                + "cloudserver/changeSystemMessageUnloadYes.action", params);
        if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
            return new HandleResult(90000);
        }
        return JsonUtils.jsonToObject(httpResult.getEntity(), HandleResult.class);
    }
}
