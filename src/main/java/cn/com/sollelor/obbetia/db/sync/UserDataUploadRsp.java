/*
 * Declares no members of its own; a response of this type carries only what Result holds.
 */
package cn.com.sollelor.obbetia.db.sync;

import cn.com.sollelor.obbetia.result.Result;

public class UserDataUploadRsp extends Result {

}
