package listener;

import com.zallania.jalsatec.mustering.entity.MusterUser;

import java.util.List;

/**
 * Screens of a muster event that follow its pushes: start and end, reports, member list updates
 * and the offline state.
 */
public interface MusterEventListener {
    void eventStart(String data);

    void eventEnd(String data);

    void musterReportInfo(String data);

    void musterReportRes(String data);

    void musterUserListUpdate();

    void offlineChanged();

    void offlineSubmit(MusterUser musterUser);

    void offlineSubmit(List<MusterUser> musterUsers);
}
