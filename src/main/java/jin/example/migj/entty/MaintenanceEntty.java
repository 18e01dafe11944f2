/*
 * Declares eleven public string fields in one statement; all start as null, and there is no
 * behaviour.
 */
package jin.example.migj.entty;

public class MaintenanceEntty {
    public String type,appointment,suites_number,remarks,building_name,time_point,building_id,
            keeper_name,suites_id,http_host,images_url;
}
