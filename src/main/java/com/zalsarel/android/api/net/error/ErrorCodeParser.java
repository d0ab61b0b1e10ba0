/*
 * Translates an application error code, as read from a failed server response, into the Android
 * string resource id of the message to show. A single static switch does the lookup. Codes that
 * share a meaning share one resource, and any code without a case, or with an explicit break,
 * reaches a final return of 0.
 */
package com.zalsarel.android.api.net.error;

import com.zalsarel.android.api.R;

public class ErrorCodeParser {

    /**
     * Maps an application error code to its message string resource, or 0 if unknown.
     */
    public static int getI18NMessageResourceWithErrorCode(int errorCode) {

        // Switch case labels must be distinct constants, so of two codes with equal values
        // (USER_EMAIL_NOT_ACTIVATED and EMAIL_ACTIVE_FAILED, both 1106) only one can appear. Here
        // 1106 resolves to user_email_not_activated.
        switch (errorCode) {
            case ErrorCode.CLIENT_AUTHENTICATION_ERROR:
                return R.string.error_client_authenticate_error;
            case ErrorCode.INVALID_3RDPARTY_ACCOUNT_TYPE:
                return R.string.invalid_3rdparty_account_type;
            case ErrorCode.USER_AUTHENTICATION_ERROR:
                return R.string.net_error_authenticate_user_error;
            case ErrorCode.REFRESH_TOKEN_ERROR:
                return R.string.net_error_refresh_token_error;
            case ErrorCode.INVALID_USER_REGISTRATION_INPUT:
                return R.string.invalid_user_registration_input;
            case ErrorCode.UNAUTHORIZED_ERROR:
            // Falls through: UNAUTHORIZED_ERROR (1005) and WRONG_TOKEN (1006) both return
            // unauthorized_error.
            case ErrorCode.WRONG_TOKEN:
                return R.string.unauthorized_error;
            case ErrorCode.USER_NOT_EXIST:
                return R.string.net_error_user_not_exist;
            case ErrorCode.USER_ALREADY_EXIST:
            // Falls through, so an existing user (1102) and an existing email (1107) report the
            // same net_error_user_alread_exist message.
            case ErrorCode.USER_EMAIL_ALREADY_EXIST:
                return R.string.net_error_user_alread_exist;
            case ErrorCode.USER_PROFILE_NOT_EXIST:
                return R.string.net_error_user_profile_not_exist;
            case ErrorCode.USER_PROFILE_UPDATE_ERROR:
                return R.string.net_error_user_profile_update_error;
            case ErrorCode.USER_EMAIL_ACTIVATED:
                return R.string.user_email_activated;
            case ErrorCode.USER_EMAIL_NOT_ACTIVATED:
                return R.string.user_email_not_activated;
            case ErrorCode.MESSAGE_NOT_EXIST:
                return R.string.net_error_message_not_exist;
            case ErrorCode.VERIFICATION_CODE_SEND_ERROR:
                return R.string.net_error_varification_code_error;
            case ErrorCode.INVALID_MOBILE_NUMBER:
                return R.string.net_error_invalid_mobile_number;
            case ErrorCode.INVALID_VERIFICATION_CODE:
                return R.string.net_error_invalid_varification;
            case ErrorCode.VERIFICATION_TIME_OUT:
                return R.string.verification_time_out;
            case ErrorCode.VERIFICATION_OUT_MAX_TIMES:
                return R.string.verification_out_max_times;
            case ErrorCode.VERIFICATION_LIMIT_TIMES:
                return R.string.verification_limit_times;
            case ErrorCode.RETRIEVE_INFORMATION_ERROR:
                return R.string.net_error_retrieve_info_error;
            case ErrorCode.CONTENT_SHARE_ERROR:
                return R.string.net_error_content_share_error;
            // Among the third-party codes, only QQ_OPEN_ID_ALREADY_BINDED and
            // QQ_AUTHENTICATE_FAILED have cases. The Weixin codes, 1500, 1999's neighbours and the
            // other QQ codes all fall to the final return of 0.
            case ErrorCode.QQ_OPEN_ID_ALREADY_BINDED:
                return R.string.net_error_bind_qq_exist;
            // The break leaves the switch without a resource, so 1509 ends at the final return and
            // yields 0, the same as an unlisted code.
            case ErrorCode.QQ_AUTHENTICATE_FAILED:
                break;
            case ErrorCode.DEVICE_NOT_EXIST:
                return R.string.net_error_device_not_exist;
            case ErrorCode.INVALID_DEVICE_ID:
                return R.string.net_error_invalid_device_id;
            case ErrorCode.INVALID_MAC_ADDRESS:
                return R.string.net_error_invalid_mac_address;
            case ErrorCode.INVALID_CONFIGURATION_VALUE:
                return R.string.net_error_invalid_configuration_error;
            case ErrorCode.PRODUCT_NOT_EXIST:
            // Falls through: a missing product (3005) and an invalid product model (3006) share
            // product_not_exist.
            case ErrorCode.INVALID_PRODUCT_MODEL:
                return R.string.product_not_exist;
            case ErrorCode.DEVICE_HAVE_NOT_BINDED:
                return R.string.net_error_device_have_not_binded;
            case ErrorCode.DEVICE_ALREADY_BINDED:
                return R.string.net_error_device_already_binded;
            case ErrorCode.DB_INSERT_ERROR:
                return R.string.net_error_db_insert_error;
            case ErrorCode.DB_RETRIEVE_ERROR:
                return R.string.net_error_db_retrieve_error;
            case ErrorCode.DB_SAVE_ERROR:
                return R.string.net_error_db_save_error;
            case ErrorCode.DB_DELETE_ERROR:
                return R.string.net_error_db_delete_error;
            case ErrorCode.DB_RECORD_NOT_EXIST:
                return R.string.net_error_record_not_exist;
            case ErrorCode.INVALID_PARAMETER:
                return R.string.net_error_invalid_parameter_error;
            case ErrorCode.PARAMETER_VALIDATION_ERROR:
                return R.string.net_error_parameter_validation_error;
            case ErrorCode.DATA_POINT_INSERTION_ERROR:
                return R.string.net_error_data_point_insert_error;
            // DATA_NOT_EXIST (2003) is listed before NO_VALID_DATA_POINT_TO_INSERT (2002). The
            // order of case labels does not change which one matches, since each label is compared
            // as an exact value.
            case ErrorCode.DATA_NOT_EXIST:
                return R.string.data_not_exist;
            case ErrorCode.NO_VALID_DATA_POINT_TO_INSERT:
                return R.string.no_valid_data_point_to_insert;
            case ErrorCode.INVALID_GOAL_DATA_POINT:
                return R.string.net_error_invalid_goal_data_point;
            case ErrorCode.CREATE_FETAL_FAILED:
                return R.string.net_error_create_fetal_fail;
            case ErrorCode.INVALID_DEVICE_TOKEN:
                return R.string.net_error_invalid_device_token;
            case ErrorCode.INVALID_IP:
                return R.string.invalid_ip;
            case ErrorCode.CITY_NOT_EXIST:
                return R.string.city_not_exist;
            case ErrorCode.ESTIMATE_BODY_FAT_ERROR:
                return R.string.net_error_estimate_body_fat_error;
            case ErrorCode.ESTIMATE_FETAL_WEIGHT_ERROR:
                return R.string.net_error_estimate_fetal_weigt_error;
            case ErrorCode.HEALTH_STATUS_ERROR:
                return R.string.net_error_health_status_error;
            case ErrorCode.WEIGHT_CHANGE_ERROR:
                return R.string.net_error_weight_change_error;
            // FETAL_NOT_EXIST (2105) and FETAL_ACTENATAL_ALREADY_EXISTS (2201) have no case, so
            // they yield 0, while INVALID_ANTENATAL_CHECK_DATA (2202) maps to a message here.
            case ErrorCode.INVALID_ANTENATAL_CHECK_DATA:
                return R.string.invalid_antenatal_check_data;
        }

        // 0 is never a valid Android resource id, so it marks an unmapped code. For example, 1601
        // (FM_ALREADY_BINDED) has no case and arrives here.
        return 0;
    }
}
