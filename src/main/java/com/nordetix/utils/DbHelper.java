/*
 * Wraps an xUtils DbUtils that stores tickets, ticket details, ticket JSON and city rows.
 * getInstance lazily creates one shared instance. Every method catches DbException instead of
 * throwing. Reads then return null, and writes and clears return false, so callers must check
 * those results. Queries filter on the column names "card_id", "areatype" and "parendid", which
 * must match the bean columns.
 */
package com.nordetix.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nordetix.ticketbay.bean.CityBean;
import com.nordetix.ticketbay.bean.TicketBean;
import com.nordetix.ticketbay.bean.TicketDetailBean;
import com.nordetix.ticketbay.bean.TicketDetailJson;

import java.util.List;

/**
 * 本地数据库助手类<br>
 * 采用单例模式
 */
public class DbHelper {
    private static final String TAG = DbHelper.class.getName();

    /**
     * Built from the context passed to the first getInstance call; contexts passed to later calls
     * are ignored.
     */
    private static DbHelper instance;

    private DbUtils dbUtils;

    public DbHelper(Context context) {
        dbUtils = DbUtils.create(context);
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    public DbUtils getDb() {
        return dbUtils;
    }

    /**
     * 获取可兑换车票列表
     *
     * @return
     */
    public List<TicketBean> getEnableTickets() {
        List<TicketBean> tickets = null;
        try {
            // The true argument sorts by card_id in descending order.
            tickets = dbUtils.findAll(Selector.from(TicketBean.class).orderBy("card_id", true));
        } catch (DbException e) {
        }
        return tickets;
    }

    /**
     * 保存多张可兑换车票
     *
     * @param tickets
     * @return
     */
    public boolean saveEnableTickets(List<TicketBean> tickets) {
        boolean result = false;

        try {
            // Saves rows or updates existing ones, so saving a ticket twice does not duplicate it.
            dbUtils.saveOrUpdateAll(tickets);
            result = true;
        } catch (DbException e) {
        }

        return result;
    }

    /**
     * 清空可兑换车票表
     *
     * @return
     */
    public boolean clearEnableTickets() {
        boolean result = false;

        try {
            // Drops the table itself, unlike clearTicketDetail and clearTicketJson, which delete
            // rows and keep the table.
            dbUtils.dropTable(TicketBean.class);
            result = true;
        } catch (DbException e) {
        }

        return result;
    }

    /**
     * 获取小鱼卡详情
     *
     * @return
     */
    public TicketDetailBean getTicketDetail(int card_id) {
        TicketDetailBean ticket = null;
        try {
            // Returns null when no row has this card_id.
            ticket = dbUtils.findFirst(Selector.from(TicketDetailBean.class).where("card_id", "=", card_id));
        } catch (DbException e) {
        }
        return ticket;
    }

    /**
     * 保存小鱼卡详情
     *
     * @return
     */
    public boolean saveTicketDetail(TicketDetailBean ticket) {
        boolean result = false;

        try {
            dbUtils.saveOrUpdate(ticket);
            result = true;
        } catch (DbException e) {
        }

        return result;
    }

    /**
     * 清空小鱼卡详情数据库
     *
     * @return
     */
    public boolean clearTicketDetail() {
        boolean result = false;

        try {
            dbUtils.deleteAll(TicketDetailBean.class);
            result = true;
        } catch (DbException e) {
        }

        return result;
    }

    /**
     * 获取小鱼卡Json
     *
     * @return
     */
    public TicketDetailJson getTicketJson(int card_id) {
        TicketDetailJson ticket = null;
        try {
            ticket = dbUtils.findFirst(Selector.from(TicketDetailJson.class).where("card_id", "=", card_id));
        } catch (DbException e) {
        }
        return ticket;
    }

    /**
     * 保存小鱼卡Json
     *
     * @return
     */
    public boolean saveTicketJson(TicketDetailJson ticket) {
        boolean result = false;

        try {
            dbUtils.saveOrUpdate(ticket);
            result = true;
        } catch (DbException e) {
        }

        return result;
    }

    /**
     * 清空小鱼卡Json数据库
     *
     * @return
     */
    public boolean clearTicketJson() {
        boolean result = false;

        try {
            dbUtils.deleteAll(TicketDetailJson.class);
            result = true;
        } catch (DbException e) {
        }

        return result;
    }

    /**
     * Saves rows or updates existing ones, as saveEnableTickets does; returns false only on
     * DbException.
     */
    public boolean saveCitys(List<CityBean> list) {
        boolean result = false;

        try {
            dbUtils.saveOrUpdateAll(list);
            result = true;
        } catch (DbException e) {
        }

        return result;
    }

    public List<CityBean> getCitys(int areatype, int parendid) {
        List<CityBean> list = null;
        try {
            // Both filters must match: getCitys(2, 10) returns only rows with areatype 2 and
            // parendid 10.
            list = dbUtils.findAll(Selector.from(CityBean.class).where("areatype", "=", areatype).and("parendid", "=", parendid));
        } catch (DbException e) {
        }
        return list;
    }
}
