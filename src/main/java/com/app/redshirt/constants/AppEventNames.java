/*
 * Holds public static event name strings, one per account action such as login, registration,
 * mobile or password change, account cancellation and adding worker details; none of the fields is
 * final.
 */
package com.app.redshirt.constants;

public class AppEventNames {
    public static String login = "app_login"; //登录
    public static String register = "app_register"; //注册
    public static String modifyMobile = "app_modify_mobile"; //修改手机
    public static String modifyPassword = "app_modify_password"; //修改密码
    public static String installOtherPhone = "app_install_other_phone"; //安装APP到其它手机
    public static String cancellation = "app_cancellation"; //注销账号
    public static String modifyRedCardPwd = "app_modify_red_card_pwd"; //修改红卡密码
    public static String addWorkerInfo = "app_add_worker_info"; //添加员工信息
}
