package cn.symetix.gallavia.interfaces;

public interface IReport {
	public void onReportClick(Object data);
}
