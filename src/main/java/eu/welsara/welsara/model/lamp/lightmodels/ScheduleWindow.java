/*
 * Plain holder of a time zone and a start and end date, all public and null until set.
 */
package eu.welsara.welsara.model.lamp.lightmodels;

import java.util.Date;
import java.util.TimeZone;

public class ScheduleWindow {
    public TimeZone timeZone;
    public Date start;
    public Date end;
}
