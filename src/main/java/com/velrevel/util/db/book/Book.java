/*
 * Holds one reservation of a broadcast program: channel fields copied from a ChannelInfo, program
 * fields from a ProgramInfo, plus display and selection flags. The two-argument constructor fills
 * channel data then program data; a null DTO leaves that group at Java defaults. The no-argument
 * constructor plus setters suit loading a stored record field by field.
 */
package com.velrevel.util.db.book;

import com.velrevel.transport.iepg.dto.ChannelInfo;
import com.velrevel.transport.iepg.dto.ProgramInfo;
import com.velrevel.transport.usercenter.dto.User;
import com.velrevel.util.SKTextUtil;

import java.util.Date;

/**
 * 预约节目单 预约成功之后将 生成的数据添加到此实体中
 * 
 */
public class Book {

	private String channelName; // 频道名称
	private int serviceId; // 频道id
	private String resourceCode; // 频道code
	private String channelPath; // 频道图片
	private String eventDate; // 节目单日期
	private String beginTime; // 开始时间 yyyy-MM-dd HH:mm:ss
	private String endTime; // 结束时间 yyyy-MM-dd HH:mm:ss
	private int programId; // 节目id
	private String eventName; // 节目名称
	private String eventDesc; // 描述
	private String assetID; // 资产id
	private int id;
	private String customerTypes;
	/**
	 * Starts true, so a new reservation is shown until setShow(false).
	 */
	private boolean isShow = true;
	private boolean isSelected;

	private int TSID;
	private int networkId;

	/**
	 * 选中状态
	 * 
	 * @return 选中true,否则false
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * 设置选中状态
	 * 
	 * @param isSelected
	 *            选中为true，否则false
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Book() {
	}

	public Book(ChannelInfo channelInfo, ProgramInfo programInfo) {
		// The id is the current time in milliseconds narrowed to int, keeping only its low 32
		// bits.
		id = (int) new Date().getTime();
		initBookChannelInfoData(channelInfo);
		initBookProgramData(programInfo);
	}

	/**
	 * 关于用户信息
	 * 
	 * @param user
	 */
	private void initBookUserData(User user) {

	}

	/**
	 * 关于频道信息存入数据库对象
	 * 
	 * @param dto
	 */
	private void initBookChannelInfoData(ChannelInfo dto) {

		if (null != dto) {
			String m_resourceCode = dto.getResourceCode();
			int m_serviceId = dto.getServiceid();
			String m_channelName = dto.getChannelName();
			int m_tsid = dto.getTSID();
			int m_networkid = dto.getNetworkId();
			String m_channelPath = dto.getChannelLogUrl();
			String m_customerTypes = dto.getCustomTypes();
			// Channel fields are assigned only after all getters have been read, so a DTO whose
			// getter throws leaves this object unchanged.
			resourceCode = m_resourceCode;
			channelName = m_channelName;
			serviceId = m_serviceId;
			TSID = m_tsid;
			networkId = m_networkid;
			channelPath = m_channelPath;
			customerTypes = m_customerTypes;
		}
	}

	/**
	 * 关于节目单信息存入数据库对象
	 * 
	 * @param dto
	 */
	private void initBookProgramData(ProgramInfo dto) {
		if (null != dto) {
			String m_assetID = dto.getAssetID();
			String m_beginTime = dto.getBeginTime();
			String m_endTime = dto.getEndTime();
			String m_eventDate = dto.getEventDate();
			String m_eventDesc = dto.getEventDesc();
			String m_eventName = dto.getEventName();
			String m_programId = dto.getProgramId();
			assetID = m_assetID;
			beginTime = m_beginTime;
			endTime = m_endTime;
			eventDate = m_eventDate;
			eventDesc = m_eventDesc;
			eventName = m_eventName;
			// The program id text is parsed only when non-blank; blank leaves programId at 0, and
			// non-numeric text throws NumberFormatException out of the constructor.
			if (!SKTextUtil.isNull(m_programId)) {
				programId = Integer.valueOf(m_programId);
			}
		}
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getChannelPath() {
		return channelPath;
	}

	public void setChannelPath(String channelPath) {
		this.channelPath = channelPath;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getAssetID() {
		return assetID;
	}

	public void setAssetID(String assetID) {
		this.assetID = assetID;
	}

	public String getCustomerTypes() {
		return customerTypes;
	}

	public void setCustomerTypes(String customerTypes) {
		this.customerTypes = customerTypes;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public int getTSID() {
		return TSID;
	}

	public void setTSID(int tSID) {
		TSID = tSID;
	}

	@Override
	public String toString() {

		// Reports only the channel name and event date, with no separator after the "channelName"
		// label.
		return "channelName" + channelName + ",eventDate:" + eventDate;
	}

}
