/*
 * Turns numeric device types and server error codes into app decisions and string resources. The
 * two type checks test membership in fixed code sets. The error table is built once into a static
 * list when the class is loaded, and getResIdByIdx scans that list to turn a returned error code
 * into the string resource that explains it, falling back to a default for codes not in the table.
 */
package com.soltera.business;

import com.cyvaza.activity.R;
import com.soltera.utils.Utils;

import java.util.ArrayList;

public class CvMapping
{
    /**
     * True for types 0x08, 0x09 and 0x0E only; any other value, including 0xFF, returns false.
     */
    static public boolean ShoudNotInFavor(int devType)
    {
        // 0x08 网关
        // 0x09 WO1 (45*45mm)小型智能终端模块 可以通过以太网和GSM远程网络控制和报警, 支持局域网CPS搜索和互联网域名访问, 支持存储本地日志. 能够接入视频模块, 播放语音, 控制7路继电器, 支持主电源和备份电池
        // 0x0E 以太网视频蓝牙模块 蓝牙模块
        return Utils.isInIntArray(devType, new int[]{0x08, 0x09, 0x0E});
    }

    /**
     * Same set as ShoudNotInFavor plus 0xFF, so devType 0xFF gives true here but false there.
     */
    static public boolean isNotCtrledDev(int devType)
    {
        // 0x08 网关
        // 0x09 WO1 (45*45mm)
        // 0x0E 以太网视频蓝牙模块 蓝牙模块
        // 0xFF 未知
        return Utils.isInIntArray(devType, new int[]{0x08, 0x09, 0x0E, 0xFF});
    }
    
    /**
     * Filled once during class initialization and then only read by getResIdByIdx; being private,
     * callers cannot change the lookup table through it.
     */
    static private ArrayList<CvInxResID> ExcepStrList = getExcepMapList();
    
    /**
     * Builds a fresh list on each call, so changes to the returned list do not affect
     * ExcepStrList. Codes appear once each in ascending order; unlisted codes such as 3, 4 or 200
     * fall to the default in getResIdByIdx.
     */
    public static ArrayList<CvInxResID> getExcepMapList()
    {
        ArrayList<CvInxResID> al = new ArrayList<CvMapping.CvInxResID>();
        
        // Codes 0 to 10 are general errors, 101 to 112 account errors, 501 to 516 camera device
        // errors and 601 to 624 permission errors.
        al.add(new CvInxResID(0, R.string.exp_code_no000));     // 操作错误
        al.add(new CvInxResID(1, R.string.exp_code_no001));     // 超级管理员权限，不支持该操作
        al.add(new CvInxResID(2, R.string.exp_code_no002));     // 普通管理员权限被禁止该操作
        al.add(new CvInxResID(5, R.string.exp_code_no005));     // 服务器错误，请重试
        al.add(new CvInxResID(6, R.string.exp_code_no006));     // 非法调用，错误协议处理
        al.add(new CvInxResID(7, R.string.exp_code_no007));     // 余额不足，非账目
        al.add(new CvInxResID(8, R.string.exp_code_no008));     // 不支持的摄像机型号，固件也未开发
        al.add(new CvInxResID(9, R.string.exp_code_no009));     // 没有支持的摄像机型号
        al.add(new CvInxResID(10, R.string.exp_code_no010));    // 当前摄像机设备离线或未被连接
        al.add(new CvInxResID(101, R.string.exp_code_no101));   // 登录用户不存在
        al.add(new CvInxResID(102, R.string.exp_code_no102));   // 用户的手机号码不正确
        al.add(new CvInxResID(103, R.string.exp_code_no103));   // 用户的email地址不正确
        al.add(new CvInxResID(104, R.string.exp_code_no104));   // 用户的密码不正确
        al.add(new CvInxResID(105, R.string.exp_code_no105));   // 用户姓名不正确
        al.add(new CvInxResID(106, R.string.exp_code_no106));   // 用户姓名已经占用，注册用户失败
        al.add(new CvInxResID(107, R.string.exp_code_no107));   // 用于标识用户的ID不合法
        al.add(new CvInxResID(108, R.string.exp_code_no108));   // 该ID已经被占用
        al.add(new CvInxResID(109, R.string.exp_code_no109));   // MD5加密后数据不正确
        al.add(new CvInxResID(110, R.string.exp_code_no110));   // 注册用户填写的页面存在空项目
        al.add(new CvInxResID(111, R.string.exp_code_no111));   // 非法的登录地址
        al.add(new CvInxResID(112, R.string.exp_code_no112));   // 非法的OEM码
        al.add(new CvInxResID(201, R.string.exp_code_no201));   // 没有用户设备
        al.add(new CvInxResID(414, R.string.exp_code_no414));   // 网络空闲超时
        al.add(new CvInxResID(501, R.string.exp_code_no501));   // 摄像机设备不存在
        al.add(new CvInxResID(502, R.string.exp_code_no502));   // 摄像机设备已经绑定
        al.add(new CvInxResID(503, R.string.exp_code_no503));   // 用户身份验证失败或末登录
        al.add(new CvInxResID(504, R.string.exp_code_no504));   // 摄像机设备管理员不存在
        al.add(new CvInxResID(505, R.string.exp_code_no505));   // 摄像机设备号不存在
        al.add(new CvInxResID(506, R.string.exp_code_no506));   // 摄像机设备密码不正确
        al.add(new CvInxResID(507, R.string.exp_code_no507));   // 摄像机设备用户名不正确
        al.add(new CvInxResID(508, R.string.exp_code_no508));   // 摄像机设备无效
        al.add(new CvInxResID(509, R.string.exp_code_no509));   // 摄像机设备正在被更新中
        al.add(new CvInxResID(510, R.string.exp_code_no510));   // 摄像机设备更新失败
        al.add(new CvInxResID(511, R.string.exp_code_no511));   // 摄像机设备用户不存在
        al.add(new CvInxResID(512, R.string.exp_code_no512));   // 更新摄像机用户权限失败
        al.add(new CvInxResID(513, R.string.exp_code_no513));   // 更新摄像机设备失败
        al.add(new CvInxResID(514, R.string.exp_code_no514));   // 摄像机设备删除失败
        al.add(new CvInxResID(515, R.string.exp_code_no515));   // 摄像机参数不合法
        al.add(new CvInxResID(516, R.string.exp_code_no516));   // 摄像机设备用户添加失败
        al.add(new CvInxResID(601, R.string.exp_code_no601));   // 没有权限访问摄像机设备
        al.add(new CvInxResID(602, R.string.exp_code_no602));   // 绑定摄像机时传入的用户名和密码错误
        al.add(new CvInxResID(603, R.string.exp_code_no603));   // 子用户没有权限进入绑定摄像机的界面
        al.add(new CvInxResID(604, R.string.exp_code_no604));   // 子用户没有权限进入管理摄像机认证用户的界面
        al.add(new CvInxResID(605, R.string.exp_code_no605));   // 子用户没有权限进入设置摄像机的界面
        al.add(new CvInxResID(606, R.string.exp_code_no606));   // 子用户没有权限修改摄像机的用户名和密码
        al.add(new CvInxResID(607, R.string.exp_code_no607));   // 子用户没有权限修改摄像机的当前用户权限
        al.add(new CvInxResID(608, R.string.exp_code_no608));   // 子用户没有权限修改摄像机的当前用户权限
        al.add(new CvInxResID(609, R.string.exp_code_no609));   // 子用户不可以发送摄像机广播
        al.add(new CvInxResID(610, R.string.exp_code_no610));   // 子用户不可以管理摄像机基本信息，管理摄像机用户
        al.add(new CvInxResID(611, R.string.exp_code_no611));   // 子用户不可以访问摄像机设备
        al.add(new CvInxResID(612, R.string.exp_code_no612));   // 子用户不可以进行设置摄像机的操作
        al.add(new CvInxResID(613, R.string.exp_code_no613));   // 子用户不可以进行删除摄像机的操作
        al.add(new CvInxResID(614, R.string.exp_code_no614));   // 直接用户被禁止该操作
        al.add(new CvInxResID(615, R.string.exp_code_no615));   // 受限用户被禁止该操作
        al.add(new CvInxResID(616, R.string.exp_code_no616));   // 普通用户被禁止该操作
        al.add(new CvInxResID(617, R.string.exp_code_no617));   // 管理员用户被禁止该操作
        al.add(new CvInxResID(618, R.string.exp_code_no618));   // 用户没有打开视频权限
        al.add(new CvInxResID(619, R.string.exp_code_no619));   // 用户没有设置设备权限
        al.add(new CvInxResID(620, R.string.exp_code_no620));   // 用户没有设置语音权限
        al.add(new CvInxResID(621, R.string.exp_code_no621));   // 用户没有读取历史记录权限
        al.add(new CvInxResID(622, R.string.exp_code_no622));   // 用户没有删除历史记录权限
        al.add(new CvInxResID(623, R.string.exp_code_no623));   // 用户没有登录访问权限
        al.add(new CvInxResID(624, R.string.exp_code_no624));   // 用户没有升级权限
        al.add(new CvInxResID(999, R.string.exp_code_no999));    // 索引的摄像机设备未找到
        
        return al;
    } // end of getExcepMapList() ...
    
    /**
     * Linear scan that returns the resource of the entry whose index equals the code. For example
     * 104 returns exp_code_no104, while 3 finds no entry and returns exp_code_no006, the same text
     * as code 6.
     */
    public static int getResIdByIdx(int index)
    {
        // Default kept when the loop finds no match.
        int result = R.string.exp_code_no006;
        
        for(int i = 0; i < ExcepStrList.size(); i++)
        {
            if(ExcepStrList.get(i).index == index)
            {
                result = ExcepStrList.get(i).resId;
                // Codes in the table are unique, so stopping at the first match loses nothing.
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Pairs a server error code with the string resource id that describes it; both fields are
     * public and mutable.
     */
    static public class CvInxResID
    {
        public int index;
        public int resId;
        
        public CvInxResID(int index, int resId)
        {
            super();
            this.index = index;
            this.resId = resId;
        }
    }
}
