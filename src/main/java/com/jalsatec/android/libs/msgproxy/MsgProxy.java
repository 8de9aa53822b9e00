/*
 * Exposes a native messaging library to Java: initializing the class runs the static block that
 * loads the MsgProxy shared library, and every method apart from the empty constructor is native,
 * so all the work happens outside Java. The class has no fields, so any session state is held
 * natively. Arguments are mostly raw byte arrays, byte flags, short or int lengths and numeric
 * sequence numbers, and most requests return an int.
 */
package com.jalsatec.android.libs.msgproxy;

/**
 * Every native method binds by JNI name to
 * Java_com_jalsatec_android_libs_msgproxy_MsgProxy_<method>, with each underscore in a name
 * written as _1, so renaming a method, the class or its package breaks that link at the first
 * call.
 */
public class MsgProxy {
    /**
     * The constructor does nothing, yet callers still need an instance because the native methods
     * are instance methods.
     */
    public MsgProxy(){}

    static {
        // This runs once, at class initialization. If the library cannot be loaded,
        // UnsatisfiedLinkError propagates from here, and later uses of the class fail with
        // NoClassDefFoundError.
        System.loadLibrary("MsgProxy");
    }
    /**
     * Nothing in Java checks the short lengths sHostLen and sUserLen against their arrays, so
     * callers must keep each length in step with its array; pStoreHome has no length argument.
     */
    public native void  proxy_create(byte type, byte[] host, short sHostLen, byte[] user, short sUserLen, byte[] pStoreHome);
    /**
     * @fn proxy_register_url_req
     * @brief 向后台注册WEB SERVER URL
     * @param type[IN] 类型
     *              url[IN] URL字符串
     * @remark
     */
    public native int proxy_register_url_req(short type, byte[] pURL);


    /**
     * @fn proxy_register_api_req
     * @brief 向后台注册API SERVER ADDRESS
     * @param type[IN] 类型
     *              api[IN] api字符串
     * @remark
     */
    public native int proxy_register_api_req(short type, byte[] pAPI);


    /**
     * @fn proxy_initilize
     * @brief 初始化定义
     * @param appKey[IN] appKey
     *              deviceid[IN] device id
     *              dir[IN] 数据缓存目录
     *              reserved[IN] 预留参数
     * @remark
     */
    public native void proxy_initilize(byte[] appKey, byte[] deviceid, byte[] dir, int reserved, byte encryption, byte[] HAID);

    public native void proxy_uninitilize();

    /**
     * This method takes twenty-one positional arguments, and many share the byte or byte[] type,
     * so swapping two of them still compiles. Unlike proxy_create, only domainLen and keyLen are
     * passed as explicit lengths.
     */
    public native void proxy_auth_in_with_omas(int app_type,
            byte[] userKey, byte[] appKey, byte[] deviceId,
            byte[] domain, byte address_type, byte OMAS_addr_type,
            byte res, byte[] host_addr,
            byte encryption, byte[] serial,
            byte[] peerAddr, short domainLen,
            byte[] domain2, short keyLen, byte[] key,
            byte[] external_accessCode, byte[] notify_url,
            byte[] OMAS_accessCode,
            byte[] extraParamName, byte[] extraParamValue);

    /**
     * @fn pgs_set
     * @brief 设定PGS 地址信息
     * @param appKey[IN]
     *              keyLen[IN] 长度
     *              deviceId[IN]
     *              idLen[IN] 长度
     * @remark
     */
    public native void  pgs_set(byte[] appKey, short keyLen,byte[] deviceId, short idLen);

    /**
     * @fn proxy_logout
     * @brief 退出注册状态
     * @remark
     */
    public native void proxy_logout();


    //chat service
    public native int proxy_Request_send(short type, int seq, byte[] message);
    public native int get_userInfo_length(String user);
    /**
     * The return value is an int, so the payload can only reach Java by native code filling the
     * caller's array.
     */
    public native int get_userInfo_payload(String user,byte[] payload);
    /**
     * The online state is passed as a byte rather than a boolean; the accepted values are defined
     * natively.
     */
    public native void network_state(byte online);
    /**
     * @fn app_foregroud_state
     * @brief 应用进前台或者后台
     * @remark
     */
    public native void  app_foregroud_state(byte state);

    /**
     * This method returns void, so the message id can only come back by native code filling the
     * msgId array the caller supplies.
     */
    public native void get_current_msgId(byte[] msgId);

    /**
     * @fn new_meg_info_get_req
     * @brief 获取push msg
     * @remark
     */
    public native int new_meg_info_get_req(int msg_type, int seq, byte[] app_key, byte[] msgId,
                    byte[] id_type, byte[] start_time, byte[] end_time, int msg_cnt, byte[] user_key);

    /**
     * Capitalized parameter names such as Interval have no effect on linking, because JNI binds by
     * method name and signature only.
     */
    public native int new_ver_info_req(int Interval, int VerType, int msg_type,byte[] user_key);
    public native void on_alarm_timer();

    /**
     * MsgSeq is an int here, while the call methods below identify a call by a 64-bit long
     * CallSeq.
     */
    public native int meg_ver_report_req(int MsgSeq, byte[] MsgId);

    /**
     * @fn call_in_res
     * @brief : 接受，拒绝呼入或挂断后的再次应答
     */
    public native int call_in_res(byte CallAccept, long CallSeq);

    /**
     * Passing an int CallSeq widens to long implicitly, so a caller holding an int sequence
     * compiles without a cast.
     */
    public native int call_out_req(byte CallType, long CallSeq);

    public native int call_stop_out(long CallSeq);

    public native int call_out_cancel(long CallSeq);

    /**
     * @fn call_switch_to_audio_out
     * @brief : 通话由视频转为语音
     */
    public native int call_switch_to_audio_out(long CallSeq);

    public native int media_info_out(long ErrorCode, int MediaType, byte[] payload);

    public native int call_verify_req(byte Action, long CallSeq, long CameraStatus);


    public native int stun_turn_addr_req(long seq);

    public native int account_option_req(int OptReq, byte[] OptInfo);

    public native int client_init_info_req();

    public native int org_info_req();

    public native int personal_info_get_req();

    /**
     * info_len travels separately from info and can differ from info.length; nothing here makes
     * them match.
     */
    public native int personal_info_set_req(byte[] info, int info_len);


    /**
     * @fn alert_group_create_req
     * @brief : alert_group create
     */
    public native int alert_group_create_req(byte[] GroupName, int GroupID, byte[] MemberList, int MmeCount, byte[] Reserved);

    public native int alert_group_delete_req(int GroupID, int GroupOptAtt, byte[] Reserved);

    public native int alert_group_modify_req(int GroupID, int GroupOptAtt, byte[] GroupName, int MultListLen, byte[] MemberList);

    public native int alert_group_list_req(int GroupID, byte[] Switch);

    public native int alert_report_req(byte[] MediaInfo, byte[] GPSInfo, byte[] AlertRange, byte[] Reserved);

    public native int alert_release_req(int GroupNum, byte[] GroupIds);

    /**
     * @fn mm_notice_send_req
     * @brief : notice_send
     */

    public native int mm_notice_send_req(byte MsgType, byte[] NoticeObj, byte[] PayLoadInfo);

    /**
     * A byte IsPriAddr flag and an int ValidTime sit between NoticeObj and PayLoadInfo, which come
     * in the same order as in mm_notice_send_req.
     */
    public native int special_mm_notice_send_req(int Type, byte IsPriAddr, byte[] NoticeObj, byte[] PayLoadInfo, int ValidTime, byte[] MyAddress);

    public native int mm_notice_send_out_info(int MsgSeq, int SendRes, byte[] NoticeID);

    public native int special_mm_notice_send_out_info(int NoticeID, byte[] AddrInfo);

    public native int special_notice_group_create_req(int TransactionID, byte[] GroupInfo);

    public native int special_notice_group_delete_req(int TransactionID);

    public native int special_notice_group_modify_req(int TransactionID, byte[] GroupObj);

    public native int special_notice_group_list_req();

    /**
     * Here the length comes before the data, the reverse of personal_info_set_req.
     */
    public native int special_text_notice_send_req(int len, byte[] sendData);

    public native int notice_submit_req(int len, byte[] sendData);

    public native int notice_receiver_list_req();

    public native int admin_scope_ext_req(int MsgSeq, byte[] AddrObjList);


    /**
     * @brief : 组织相关推送消息
     */
    public native int organization_notice_group_message_get_req(int OrgNum, byte[] task_param);

    public native int organization_notice_group_message_delete_req(int OrgNum, byte[] task_param);

    public native int organization_notice_group_clear_history_req(int OrgNum, byte[] task_param);

    public native int organization_notice_group_unread_count_get_req(int OrgNum, byte[] task_param);

    public native int organization_notices_message_details_get_req(int OrgNum, byte[] task_param);

    public native int organization_message_readed_state_set_req(int OrgNum, byte[] task_param);

    public native int organization_alert_readed_state_set_req(int OrgNum, byte[] task_param);

    /**
     * This is the only native method that returns a String, which is built on the native side.
     */
    public native String get_echo_info();
    public native int internal_notice_group_create_req(byte[] GroupName, int GroupOptAtt, byte[] MemberList);
    public native int internal_notice_group_modify_req(int GroupOptAtt, int GroupID, byte[] GroupName);
    public native int internal_notice_group_list_req();
    public native int internal_notice_group_delete_req(int GroupID);
    public native int internal_notice_group_details_req(int GroupID);
    public native int enhanced_alert_req(int EnhancedAlertSeq, byte[] AlertInfo);
    public native int profile_ext_req(int ProfileSeq, byte[] profileInfo);
    /**
     * This is the only boolean parameter in the class; other switches, such as network_state and
     * app_foregroud_state, take a byte.
     */
    public native void set_auto_ping_server_on(boolean enable);
    public native void set_xmpplog_level(int level);
    /**
     * The hosts arrive as a single String, so any parsing happens in native code.
     */
    public native void init_nat_heartbeat(String hosts);
    /////////////////////////////////////////////////
    // BST send
    public native int bst_send_start_req(int channelID, byte mediaType);
    /**
     * Both send and receive use start and stop calls keyed by an int channelID; only the send
     * start also takes a mediaType byte.
     */
    public native int bst_send_stop_req(int channelID);
    //BST recv
    public native int bst_recv_start_req(int channelID);
    public native int bst_recv_stop_req(int channelID);
    public native int bst_epg_get_req();

    // 点播
    public native int vod_epg_get_req();
    /**
     * These methods are separate native symbols from reqVodRecvStart and reqVodRecvStop below,
     * although they take the same int argument; nothing in Java links the two pairs.
     */
    public native int vod_recv_start_req(int vodID);
    public native int vod_recv_stop_req(int vodID);


    /**
     * The alias array comes with no length argument, unlike the arrays in proxy_create.
     */
    public native int proxy_account_alias_check_req(short typeOfID, byte[] AcccounAlias);


    /**
     * The request is passed as an XML String, whereas vod_epg_get_req takes no argument.
     */
    public native int reqGetVodEpgList(String xmlInfo);
    public native int reqVodRecvStart(int VODID);
    public native int reqVodRecvStop(int VODID);
    public native int user_dir_get_req();
    /**
     * op_type selects the operation as a byte, and its meanings are defined on the native side.
     */
    public native int user_info_set_req(byte op_type, byte[] UserInfo);

}
