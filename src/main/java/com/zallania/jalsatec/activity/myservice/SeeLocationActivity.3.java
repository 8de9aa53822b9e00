package com.zallania.jalsatec.activity.myservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.FloorAdapter;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.Group;
import com.zallania.jalsatec.entity.DataPoint;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AreaOverlapUtil;
import com.zallania.jalsatec.utils.SortUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import api.ChatCallback;

import logging.Logger;

/**
 * SeeLocationActivity - 查看位置的地图界面
 *
 * 在Google地图上显示建筑楼层区域、路线以及发送方和建筑的位置信息。
 */
public class SeeLocationActivity extends BaseFragmentActivity implements View.OnClickListener,ChatCallback {

	/**
	 * This is static, so every instance shares it, and it is sent with each floor update.
	 */
	public static long alertId=0;
	private GoogleMap googleMap;
	private ImageView backButton;
	List<EventInfo> locations = new ArrayList<EventInfo>();
	private boolean appFlag=false;

	String previousFloor="";

	VisibleRegion visibleRegion;
	FloorAdapter floorAdapter;
	double distance;
	List<Group> buildings = new ArrayList<Group>();

    TextView buildingNameText;
    TextView buildingAddressText;
    TextView buildingLngText;
    TextView buildingAlertText;
    ImageView copyBuildingAddressIcon;
    View buildingDetailsView;
    View buildingNoDetailsView;
    View groupLocationView;
	ImageView copyCoordinatesButton;

    View infoContainer;
    TextView durationLabel;
    TextView addressLabel;
    TextView coordinatesText;
    TextView floorLabel;
    View footerView;
    View mapControlView;
    View mapOverlayView;
    View bottomBar;
    TextView groupAddressText;
    TextView groupDefaultAddressText;
    ImageView copyGroupCoordinatesButton;


	/**
	 * lstPoint needs at least two points. The polyline is added before the direction marker reads
	 * the last two points, so with fewer points the line stays on the map and the call then
	 * throws.
	 */
	public void drawRoute(GoogleMap map, List<LatLng> lstPoint, double lineWidth, String sColor) {
		PolylineOptions lnOpt = new PolylineOptions();
		for (int i = 0; i < lstPoint.size(); i++) {
			lnOpt.add(lstPoint.get(i));
		}

		lnOpt.zIndex(3.0f);
		lnOpt.color(Color.parseColor(sColor));
		lnOpt.width((float)lineWidth);
		Polyline lineRoute = map.addPolyline(lnOpt);
		//让线条连接点圆滑
		lineRoute.setJointType(JointType.ROUND);
		polylines.add(lineRoute);
		
		//在路线终点添加指示方向的标记，方向为最后两个点之间的角度
		double bearing = bearing2(lstPoint.get(lstPoint.size()-2),lstPoint.get(lstPoint.size()-1));		
        MarkerOptions markerOptions = new MarkerOptions()
                .position(lstPoint.get(lstPoint.size()-1));//根据最后一个点的坐标设置标记的位置		
    		
		// A flat marker lies on the map, so its rotation is measured from north and matches the
		// bearing. The anchor is horizontally centered, 70% of the way down the icon.
		markerOptions.anchor(0.5f, 0.7f);
	    markerOptions.rotation((float) bearing);
	    markerOptions.flat(true);
	    setArrowMarkerIcon(markerOptions, sColor);		
		Marker markerBubble= map.addMarker(markerOptions);
		markers.add(markerBubble);
	}//绘制路线

	List<Polyline> polylines;
	List<Marker> markers; //路线上的指示方向点
	String currentFloor="";

	// 用户调用此方法，表明正在显示哪个楼层。
	public void setCurrentFloor(String floor){
		currentFloor=floor;
		try {
			// The first location's getPrice() value is used as latitude and getLatitude() as
			// longitude. If locations is empty or visibleRegion is null, the exception is caught
			// and the rest of the method still runs.
			boolean isIn = AreaOverlapUtil.isLocationInBuilding(new LatLng(locations.get(0).getPrice(), locations.get(0).getLatitude()), visibleRegion.latLngBounds);
			if(isIn){
				locations.get(0).setShortName(currentFloor);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// 更新楼层列表的选中状态
		if(floorAdapter != null) {
			floorAdapter.selectFloor(currentFloor);
		}

		onCameraMoved();

		if(previousFloor.equals("")||previousFloor.equals(currentFloor)) {
		}else {
			clearOverlays();
		}
		NoticeSender.sendMapSafetyDate(ChatActivity.currentGroup2.getGroupId(), alertId, currentFloor, 1);

	}

	/**
	 * A 9-character value in "#RRGGBBAA" form is rotated to the "#AARRGGBB" form that
	 * Color.parseColor reads. For example, "#11223344" becomes "#44112233". Any other length is
	 * returned unchanged.
	 */
	public String toHexColor(String color) {
		if (color.length() == 9) {
			color = "#"+color.substring(7)+color.substring(1, 7);
		}
		return color;
	}

	/**
	 * 返回包含该位置的楼层区域的最小缩放级别
	 * @return 不在任何楼层区域内时返回0
	 */
	public float getFloorAtLocation(double lat, double longitude){
		float result=0;
		LatLng tapPoint = new LatLng(lat,longitude);

		// 遍历所有建筑的楼层区域
		Logger.debug("cg", "onCameraMove mbtilesBuildings="+buildings.size());
		for(int i=0;i<buildings.size();i++){
			Group bns= buildings.get(i);
			List<DataPoint> currentFloorOverlay = bns.getEntries();
			for(int j=0;j<currentFloorOverlay.size();j++){
				DataPoint floorInfo = currentFloorOverlay.get(j);
				double[] rect = floorInfo.getValues();
				int minZoom = floorInfo.getStartIndex();
				int maxZoom = floorInfo.getEndIndex();
				String floor = floorInfo.getLabel();

				// 创建包含边界的矩形
				List<LatLng> rectangleLists = new ArrayList<LatLng>();
				// Each rect holds four values in the order west longitude, south latitude, east
				// longitude, north latitude.
				LatLng southWest = new LatLng(rect[1], rect[0]);
				LatLng northEast = new LatLng(rect[3], rect[2]);
				rectangleLists.add(southWest);
				rectangleLists.add(northEast);

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (LatLng rectangleList : rectangleLists) {
					builder.include(rectangleList);
				}

				LatLngBounds newBounds = builder.build();
				if(AreaOverlapUtil.isLocationInBuilding(tapPoint,newBounds)){
					return minZoom;
				}
			}
		}

		return result;
	}

	// 返回当前可见区域内、且已达到最小缩放级别的建筑ID
	public Vector<String> getVisibleBuildingIds(){
		Vector<String> buildingIds = new Vector<String>();
		try {
			if(visibleRegion == null){
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}
			for(int i=0;i<buildings.size();i++){
				Group bns= buildings.get(i);
				String buildingId = bns.getBuildingId();
				List<DataPoint> currentFloorOverlay = bns.getEntries();
				for(int j=0;j<currentFloorOverlay.size();j++){
					DataPoint floorInfo = currentFloorOverlay.get(j);
					double[] rect = floorInfo.getValues();
					int minZoom = floorInfo.getStartIndex();
					int maxZoom = floorInfo.getEndIndex();
					String floor = floorInfo.getLabel();

					List<LatLng> rectangleLists = new ArrayList<LatLng>();
					LatLng southWest = new LatLng(rect[1], rect[0]);
					LatLng northEast = new LatLng(rect[3], rect[2]);
					rectangleLists.add(southWest);
					rectangleLists.add(northEast);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (LatLng rectangleList : rectangleLists) {
						builder.include(rectangleList);
					}

					LatLngBounds newBounds = builder.build();
					boolean inVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, newBounds);
					Logger.debug("cg", "onCameraMove isInVisibleLatlngBounds="+inVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floor+"minzoom="+minZoom);
					if(inVisibleLatlngBounds){
						float zoom = googleMap.getCameraPosition().zoom;
						if(!buildingIds.contains(buildingId) && minZoom <= zoom){
							buildingIds.add(buildingId);
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return buildingIds;
	}

	// 返回当前可见区域内、且已达到最小缩放级别的楼层，按楼层排序
	public Vector<String> getShowingFloors(){
		Vector<String> floors = new Vector<String>();
		try {
			if(visibleRegion == null){
				visibleRegion = googleMap.getProjection().getVisibleRegion();
			}
			for(int i=0;i<buildings.size();i++){
				Group bns= buildings.get(i);
				String buildingId = bns.getBuildingId();
				List<DataPoint> currentFloorOverlay = bns.getEntries();
				for(int j=0;j<currentFloorOverlay.size();j++){
					DataPoint floorInfo = currentFloorOverlay.get(j);
					double[] rect = floorInfo.getValues();
					int minZoom = floorInfo.getStartIndex();
					int maxZoom = floorInfo.getEndIndex();
					String floor = floorInfo.getLabel();

					List<LatLng> rectangleLists = new ArrayList<LatLng>();
					LatLng southWest = new LatLng(rect[1], rect[0]);
					LatLng northEast = new LatLng(rect[3], rect[2]);
					rectangleLists.add(southWest);
					rectangleLists.add(northEast);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (LatLng rectangleList : rectangleLists) {
						builder.include(rectangleList);
					}

					LatLngBounds newBounds = builder.build();
					float zoom = googleMap.getCameraPosition().zoom;
					boolean inVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(visibleRegion.latLngBounds, newBounds);
					Logger.debug("cg", "getShowingFloors isInVisibleLatlngBounds="+inVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floor+"minzoom="+minZoom+"localzoom="+zoom);
					if(inVisibleLatlngBounds && !floors.contains(floor) && minZoom <= zoom){
						floors.add(floor);
					}
				}
			}
			Collections.sort(floors, SortUtils.floorComparator);
		}catch (Exception e){
			e.printStackTrace();
		}
		return floors;
	}

	// 在可见楼层中优先取排序后最后一个含"f"的楼层，没有时取第一个含"b"的楼层
	public String getShowingMinFloor(VisibleRegion region){
		String minFloor = "";
		try {
			VisibleRegion currentRegion = region == null ? googleMap.getProjection().getVisibleRegion() : region;
			Vector<String> floors = new Vector<String>();
			for(int i=0;i<buildings.size();i++){
				Group bns= buildings.get(i);
				String buildingId = bns.getBuildingId();
				List<DataPoint> currentFloorOverlay = bns.getEntries();
				for(int j=0;j<currentFloorOverlay.size();j++){
					DataPoint floorInfo = currentFloorOverlay.get(j);
					double[] rect = floorInfo.getValues();
					int minZoom = floorInfo.getStartIndex();
					int maxZoom = floorInfo.getEndIndex();
					String floor = floorInfo.getLabel();

					List<LatLng> rectangleLists = new ArrayList<LatLng>();
					LatLng southWest = new LatLng(rect[1], rect[0]);
					LatLng northEast = new LatLng(rect[3], rect[2]);
					rectangleLists.add(southWest);
					rectangleLists.add(northEast);

					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (LatLng rectangleList : rectangleLists) {
						builder.include(rectangleList);
					}

					LatLngBounds newBounds = builder.build();
					boolean inVisibleLatlngBounds = AreaOverlapUtil.isInVisibleLatlngBounds(currentRegion.latLngBounds, newBounds);
					Logger.debug("cg", "getShowingMinFloor isInVisibleLatlngBounds="+inVisibleLatlngBounds+"buildingId="+buildingId+"floor="+floor+"minzoom="+minZoom+" ");
					if(inVisibleLatlngBounds){
						float zoom = googleMap.getCameraPosition().zoom;
						if(!floors.contains(floor) && minZoom <= zoom){
							floors.add(floor);
						}
					}
				}
			}
			Collections.sort(floors, SortUtils.floorComparator);
			Logger.debug("cg", "getShowingMinFloor floor="+floors.size());

			boolean found = false;
			for(int i=floors.size()-1;i>=0;i--){
				if(floors.get(i).toLowerCase().contains("f")){
					minFloor = floors.get(i);
					found = true;
					break;
				}
			}
			if(!found){
				for(int i=0;i<floors.size();i++){
					if(floors.get(i).toLowerCase().contains("b")){
						minFloor = floors.get(i);
						break;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		Logger.debug("cg", "getShowingMinFloor="+minFloor);
		return minFloor;
	}

	//根据距离确定缩放级别，值越大图越大
	public int distanceToZoom(double d){
		if(d>0){
			int r = 19;
			if(d<20) r = -1;
			else if (d==20) r = 0;
			else r = 1;

			return d<1000?16:
					d<2000?13:
							d<5000?12:
									d<10000?11:
											d<20000?10:
													d<50000?9:
															d<100000?8:
																	d<200000?7:
																			d<500000?6:
																					d<1000000?5:
																							d<2000000?4:
																									d<5000000?2:1;
		}

		return 19;
	}

	/**
	 * Returns degrees clockwise from north, in the range 0 to 360. Identical points give 0, and
	 * points on the same longitude give 0 or 180.
	 */
	private double bearing2(LatLng src, LatLng dst) {

	    double Lat1 = src.latitude;
	    double Lng1 = src.longitude;
	    double Lat2 = dst.latitude;
		double Lng2 = dst.longitude;

	    //先换成整数；
	    int dLat1= (int) (src.latitude*360000+0.5) ;
	    int dLat2= (int) (dst.latitude*360000+0.5) ;
	    int dLng1= (int) (src.longitude*360000+0.5) ;
	    int dLng2= (int) (dst.longitude*360000+0.5) ;

	    //换算成弧度；
	    Lat1 = Math.toRadians(Lat1);
	    Lng1 = Math.toRadians(Lng1);
	    Lat2 = Math.toRadians(Lat2);
	    Lng2 = Math.toRadians(Lng2);

	    double br = 0.0;
	    if(dLat1 == dLat2 && dLng1 == dLng2){ //起始点相同
	        br = 0.0;
	    } else if (dLng1 == dLng2){//经度相同；
	        if(dLat1 > dLat2) br = 180.0;
	    } else {

	        //计算角度值；
	        double C = Math.acos(Math.sin(Lat2)*Math.sin(Lat1) + Math.cos(Lat2)*Math.cos(Lat1)*Math.cos((Lng2 - Lng1)));
	        // C is the angular distance between the points, and A is the asin of the bearing,
	        // which lies between -90 and 90 degrees. Both points being the same is excluded above,
	        // so sin(C) is not zero in normal use.
	        double A = Math.asin(Math.cos(Lat2)*Math.sin(Lng2-Lng1) / Math.sin(C)  );
	        br= Math.toDegrees(A);

	        //根据不同情况决定方向角；
	        if(dLat2 > dLat1 && dLng2 > dLng1){

	        }else if  (dLat2 < dLat1 && dLng2 < dLng1){
	        	br = 180.0 - br ;
	        }else if (dLat2 < dLat1 && dLng2 > dLng1){
	        	br = 180.0 - br;
	        }else if (dLat2 > dLat1 && dLng2 < dLng1){
	        	br = 360 + br;
	        }
	    }

	    return  br;
	}//求两点之间的角度，返回值为：北0顺时针

	/**
	 * The view must already have a nonzero measured size, because createBitmap throws on a width
	 * or height of 0.
	 */
	public Bitmap viewToBitmap(Context context, View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		view.setLayoutParams(new ViewGroup.LayoutParams(view.getMeasuredWidth(),view.getMeasuredHeight()));
		view.measure(view.getMeasuredWidth(), view.getMeasuredHeight()); //此处使用view 内实际宽度
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); //此处使用view 内实际宽度

		Bitmap bitmap = null;
		bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);   //定义一张画板（长宽和该VIEW一致）
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
		Logger.debug("lujingang","bitmap="+view.getMeasuredWidth()+"h="+view.getMeasuredHeight());

		return bitmap;
	}

	LinearLayout floorContainer;
	ListView floorListView;
	View floorScrollUpButton;
	View floorScrollDownButton;
	View floorPanelView;

	public void initBuildingViews(){
		groupLocationView = findViewById(R.id.group_location_view);
		buildingDetailsView = findViewById(R.id.building_location_details_view);
		buildingNoDetailsView = findViewById(R.id.building_location_no_details_view);
		buildingNameText = (TextView) findViewById(R.id.tv_building_name);
		buildingAddressText = (TextView) findViewById(R.id.tv_building_address);
		buildingLngText = (TextView) findViewById(R.id.tv_building_lng);
		copyBuildingAddressIcon = (ImageView) findViewById(R.id.iv_copy_building_address);
		buildingAlertText = (TextView) findViewById(R.id.tv_building_alert_details);
	}

	public void initFloorViews(){
		floorPanelView = findViewById(R.id.floor_view);
		floorScrollUpButton = findViewById(R.id.scroll_up_view);
		floorScrollDownButton = findViewById(R.id.scroll_down_view);
		floorListView = (ListView) findViewById(R.id.lv_floors);
		floorListView.setVerticalScrollBarEnabled(false);
		floorContainer = (LinearLayout)findViewById(R.id.lv_floors_parent_view);
	}

	public void initSenderViews(){
		mapControlView = findViewById(R.id.sender_location_view);
		footerView = findViewById(R.id.sender_location_details_view);
		mapOverlayView = findViewById(R.id.sender_location_no_details_view);
		floorLabel = (TextView) findViewById(R.id.tv_location_time);
		addressLabel = (TextView) findViewById(R.id.tv_sender_address);//地址
		coordinatesText = (TextView) findViewById(R.id.tv_sender_lng);//经纬度
		infoContainer = findViewById(R.id.rel_time_track_tag);
		copyCoordinatesButton = (ImageView) findViewById(R.id.iv_copy_sender_address);
		copyGroupCoordinatesButton = (ImageView) findViewById(R.id.iv_copy_sender_building_address);

		bottomBar = findViewById(R.id.sender_building_location_details_view);
		groupDefaultAddressText = (TextView) findViewById(R.id.tv_sender_building_name);
		groupAddressText = (TextView) findViewById(R.id.tv_sender_building_address);
		durationLabel = (TextView) findViewById(R.id.tv_sender_building_lng);
		
	}
}
