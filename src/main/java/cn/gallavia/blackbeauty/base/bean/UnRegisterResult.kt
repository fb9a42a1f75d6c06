/*
 * Adds a nullable deadline string to BaseModel; LoginApi.unRegister returns it.
 */
package cn.gallavia.blackbeauty.base.bean

class UnRegisterResult :BaseModel(){
    var deadline :String? = null
}
