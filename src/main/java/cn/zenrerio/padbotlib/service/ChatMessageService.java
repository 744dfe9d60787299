/*
 * Stores chat messages per owner in the local T_CHAT_MESSAGE table and exchanges them with the
 * cloud server over HTTP POST. A conversation is the set of the owner's rows in which owner and
 * friend are sender and receiver, either way round. Both save paths clear the conversation's
 * is_latest flag and insert the new row with the flag set, inside one transaction. Downloads from
 * the server are de-duplicated by muid per owner. Notification ids are handed out per sender from
 * a counter kept through LocalDataService.
 */
package cn.zenrerio.padbotlib.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.zenrerio.padbotlib.common.DBOpenHelper;
import cn.zenrerio.padbotlib.constant.PadBotConstants;
import cn.zenrerio.padbotlib.domain.ChatMessageVo;
import cn.zenrerio.padbotlib.domain.ChatMessageVoListResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.HttpResult;
import cn.zenrerio.padbotlib.util.HttpUtil;
import cn.zenrerio.padbotlib.util.JsonUtils;
import cn.zenrerio.padbotlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息服务：消息保存在本地数据库（T_CHAT_MESSAGE），通过云服务器收发
 */
public class ChatMessageService {

    private static final String TAG = "ChatMessageService";

    /**
     * 每次从数据库加载的消息条数
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 聊天通知id的起始值，每个发送者占用一个通知id
     */
    private static final int NOTIFICATION_ID_BASE = 1000;
    /**
     * Key of the next free notification id; the key prefix plus a sender name stores the id
     * already given to that sender.
     */
    private static final String NOTIFICATION_ID_SEQ_KEY = "CHAT_NOTIFICATION_ID_SEQ";
    private static final String NOTIFICATION_ID_KEY_PREFIX = "CHAT_NOTIFICATION_ID_";

    // 与某个好友的对话：属于owner，且发送者和接收者为owner和好友
    private static final String CONVERSATION_WHERE = "owner = ? AND ((sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?))";

    private DBOpenHelper dbOpenHelper;

    public ChatMessageService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * The order matches the placeholders of CONVERSATION_WHERE: owner first, then owner→target,
     * then target→owner.
     */
    private String[] conversationArgs(String owner, String target) {
        return new String[]{owner, owner, target, target, owner};
    }

    /**
     * 从数据库加载与某好友的一页聊天消息
     *
     * @param owner  当前登录用户
     * @param target 好友用户名
     * @param offset 已加载的最新消息条数，从这之前开始加载
     * @return 按发送时间从早到晚排列的消息
     */
    public List<ChatMessageVo> getChatMessageFromDB(String owner, String target, int offset) {
        List<ChatMessageVo> messageList = new ArrayList<ChatMessageVo>();
        if (StringUtils.isEmpty(owner) || StringUtils.isEmpty(target)) {
            return messageList;
        }
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // The query reads newest first with LIMIT offset,20 to pick the page, and the list is then
        // reversed. With offset 20 it reads the 21st to 40th newest rows and returns them oldest
        // first. id DESC breaks ties between equal send_time values.
        Cursor cursor = db.query("T_CHAT_MESSAGE",
                new String[]{"id", "muid", "sender", "receiver", "owner", "send_time", "content",
                        "is_latest", "is_read", "send_state"},
                CONVERSATION_WHERE, conversationArgs(owner, target), null, null,
                "send_time DESC, id DESC", offset + "," + PAGE_SIZE);
        try {
            while (cursor.moveToNext()) {
                // The column order here must match the projection above; integer flags count as
                // true only when exactly 1.
                messageList.add(new ChatMessageVo(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getInt(7) == 1,
                        cursor.getInt(8) == 1, cursor.getInt(9)));
            }
        } finally {
            cursor.close();
        }
        Collections.reverse(messageList);
        return messageList;
    }

    /**
     * 把与某好友的未读消息设为已读
     */
    public void resetUnreadMessageCount(Context context, String owner, String target) {
        if (StringUtils.isEmpty(owner) || StringUtils.isEmpty(target)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Only rows the friend sent to this owner are marked read; the owner's own messages are
        // left untouched.
        dbOpenHelper.getWritableDatabase().update("T_CHAT_MESSAGE", values,
                "owner = ? AND sender = ? AND is_read = 0", new String[]{owner, target});
    }

    /**
     * 各发送者的未读消息数
     *
     * @return 发送者用户名 -> 未读消息数
     */
    public Map<String, Integer> getUnreadMessageCount(Context context, String owner) {
        Map<String, Integer> countMap = new HashMap<String, Integer>();
        if (StringUtils.isEmpty(owner)) {
            return countMap;
        }
        // Senders with no unread rows are absent from the map rather than mapped to 0.
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(
                "SELECT sender, COUNT(*) FROM T_CHAT_MESSAGE WHERE owner = ? AND is_read = 0 GROUP BY sender",
                new String[]{owner});
        try {
            while (cursor.moveToNext()) {
                countMap.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return countMap;
    }

    /**
     * 某发送者的聊天通知id，同一发送者的通知互相覆盖
     */
    public int getNotificationId(Context context, String sender) {
        LocalDataService localDataService = LocalDataService.getInstance();
        String key = NOTIFICATION_ID_KEY_PREFIX + sender;
        // -1 marks a sender that has no id yet, since issued ids start at 1000.
        int notificationId = localDataService.getLocalIntData(context, key, -1);
        if (notificationId < 0) {
            // With an empty store, the first sender gets 1000 and the counter becomes 1001; that
            // sender gets 1000 again on every later call.
            notificationId = localDataService.getLocalIntData(context, NOTIFICATION_ID_SEQ_KEY,
                    NOTIFICATION_ID_BASE);
            localDataService.saveLocalData(context, NOTIFICATION_ID_SEQ_KEY, notificationId + 1);
            localDataService.saveLocalData(context, key, notificationId);
        }
        return notificationId;
    }

    /**
     * 保存自己发出的消息，成为与该好友的最新一条消息
     */
    public boolean saveSendChatMessageToDB(ChatMessageVo chatMessageVo) {
        if (chatMessageVo == null || StringUtils.isEmpty(chatMessageVo.getOwner())) {
            return false;
        }
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The friend is whichever of sender and receiver is not the owner.
            String target = chatMessageVo.getOwner().equals(chatMessageVo.getSender())
                    ? chatMessageVo.getReceiver() : chatMessageVo.getSender();
            // An exception before setTransactionSuccessful rolls back both the clear and the
            // insert.
            clearLatest(db, chatMessageVo.getOwner(), target);
            chatMessageVo.setIsLatest(true);
            long id = db.insert("T_CHAT_MESSAGE", null, toContentValues(chatMessageVo));
            // The new row id is written back to the object; on failure it becomes -1 and false is
            // returned.
            chatMessageVo.setDbId((int) id);
            db.setTransactionSuccessful();
            return id != -1;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 把消息的发送状态设为成功
     */
    public void updateSendStateSuccessWithMuid(String muid) {
        if (StringUtils.isEmpty(muid)) {
            return;
        }
        ContentValues values = new ContentValues();
        // Matches every row with this muid, whatever its owner.
        values.put("send_state", 1);
        dbOpenHelper.getWritableDatabase().update("T_CHAT_MESSAGE", values, "muid = ?",
                new String[]{muid});
    }

    /**
     * 与该好友的对话不再有最新消息（如删除好友后）
     */
    public void updateIsLatestNo(String owner, String target) {
        if (StringUtils.isEmpty(owner) || StringUtils.isEmpty(target)) {
            return;
        }
        clearLatest(dbOpenHelper.getWritableDatabase(), owner, target);
    }

    /**
     * Only rows still flagged latest are touched, so calling this when there is no latest row
     * changes nothing.
     */
    private void clearLatest(SQLiteDatabase db, String owner, String target) {
        ContentValues values = new ContentValues();
        values.put("is_latest", 0);
        db.update("T_CHAT_MESSAGE", values, "is_latest = 1 AND " + CONVERSATION_WHERE,
                conversationArgs(owner, target));
    }

    /**
     * 保存从服务器下载的消息，已保存过的（同一muid）跳过
     *
     * @return 有新保存的消息时返回true
     */
    public boolean saveChatMessageFromServerToLocalDB(Context context, String owner,
                                                      List<ChatMessageVo> chatMessageVoList) {
        if (StringUtils.isEmpty(owner) || chatMessageVoList == null || chatMessageVoList.isEmpty()) {
            return false;
        }
        boolean isSaved = false;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChatMessageVo vo : chatMessageVoList) {
                // Messages with an empty muid skip the existence check and are inserted without
                // de-duplication.
                if (StringUtils.isNotEmpty(vo.getMuid())) {
                    Cursor cursor = db.query("T_CHAT_MESSAGE", new String[]{"id"},
                            "muid = ? AND owner = ?", new String[]{vo.getMuid(), owner},
                            null, null, null);
                    boolean exists;
                    try {
                        // moveToFirst is true when at least one row matches, meaning the message
                        // was saved before.
                        exists = cursor.moveToFirst();
                    } finally {
                        cursor.close();
                    }
                    if (exists) {
                        continue;
                    }
                }
                boolean isSelfSent = owner.equals(vo.getSender());
                String target = isSelfSent ? vo.getReceiver() : vo.getSender();
                vo.setOwner(owner);
                // Messages the owner sent are stored as read; messages from the friend arrive
                // unread and are counted by getUnreadMessageCount.
                vo.setIsRead(isSelfSent);
                // Downloaded messages are stored with the same send_state value that
                // updateSendStateSuccessWithMuid sets.
                vo.setSendState(1);
                vo.setIsLatest(true);
                // Each new message becomes its conversation's latest, so when several belong to
                // one friend the last in list order keeps the flag: a list [t1, t2] leaves t2
                // latest.
                clearLatest(db, owner, target);
                long id = db.insert("T_CHAT_MESSAGE", null, toContentValues(vo));
                if (id != -1) {
                    vo.setDbId((int) id);
                    isSaved = true;
                }
            }
            // The transaction is committed even when every message was a duplicate; isSaved then
            // stays false.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return isSaved;
    }

    private ContentValues toContentValues(ChatMessageVo vo) {
        ContentValues values = new ContentValues();
        values.put("muid", vo.getMuid());
        values.put("sender", vo.getSender());
        values.put("receiver", vo.getReceiver());
        values.put("owner", vo.getOwner());
        values.put("send_time", vo.getSendTime());
        values.put("content", vo.getContent());
        values.put("is_latest", vo.getIsLatest() ? 1 : 0);
        values.put("is_read", vo.getIsRead() ? 1 : 0);
        values.put("send_state", vo.getSendState());
        return values;
    }

    /**
     * 发送聊天消息到服务器
     */
    public HandleResult sendChatMessageToServer(String sender, String receiver, String muid,
                                                String content) {
        if (StringUtils.isEmpty(sender) || StringUtils.isEmpty(receiver)
                || StringUtils.isEmpty(muid) || StringUtils.isEmpty(content)) {
            // Any empty argument returns code 80000 at once, without a request.
            return new HandleResult(80000);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("s", sender);
        params.put("r", receiver);
        params.put("u", muid);
        params.put("c", content);
        params.put("l", DataContainer.getDataContainer().getLoginUuid());
        // This call uses HttpUtil.postRequest, while the two loading calls below use
        // sendPostRequest.
        HttpResult httpResult = HttpUtil.postRequest(PadBotConstants.SERVER_IP
                + "cloudserver/sendChatMessage.action", params);
        if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
            // No response or an empty body gives code 90000; otherwise the body is parsed as JSON
            // into HandleResult.
            return new HandleResult(90000);
        }
        return JsonUtils.jsonToObject(httpResult.getEntity(), HandleResult.class);
    }

    /**
     * 从服务器加载尚未下载的聊天消息
     */
    public ChatMessageVoListResult getUnLoadChatMessageListFromServer(String username) {
        Log.i(TAG, "-------getUnLoadChatMessageListFromServer--------");
        if (StringUtils.isEmpty(username)) {
            return new ChatMessageVoListResult(80000);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", username);
        params.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP
                + "cloudserver/loadUnloadChatMessage.action", params);
        if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
            return new ChatMessageVoListResult(90000);
        }
        // The messages returned here can be stored with saveChatMessageFromServerToLocalDB;
        // changeChatMessageUnloadYesToServer then marks them as downloaded on the server up to a
        // given send time.
        return JsonUtils.jsonToObject(httpResult.getEntity(), ChatMessageVoListResult.class);
    }

    /**
     * 告知服务器：发送时间不晚于latestSendTime的消息已下载
     */
    public HandleResult changeChatMessageUnloadYesToServer(String username, String latestSendTime) {
        // Uses the same codes as sendChatMessageToServer: 80000 for an empty argument, 90000 for
        // no response or an empty body.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(latestSendTime)) {
            return new HandleResult(80000);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("u", username);
        params.put("t", latestSendTime);
        params.put("l", DataContainer.getDataContainer().getLoginUuid());
        HttpResult httpResult = HttpUtil.sendPostRequest(PadBotConstants.SERVER_IP
                + "cloudserver/changeChatMessageUnloadYes.action", params);
        if (httpResult == null || StringUtils.isEmpty(httpResult.getEntity())) {
            return new HandleResult(90000);
        }
        return JsonUtils.jsonToObject(httpResult.getEntity(), HandleResult.class);
    }
}
