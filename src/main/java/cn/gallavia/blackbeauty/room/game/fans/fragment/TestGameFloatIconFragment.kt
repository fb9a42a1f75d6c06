/*
 * Shows a panel of buttons that add or remove floating game icons on a RoomFloatGameViewContainer
 * found in its layout. onViewCreated looks up the container and sends the buttons' clicks to
 * onClick, which maps each button id to an add or delete for the BOX or GUESS game type.
 */
package cn.gallavia.blackbeauty.room.game.fans.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment
import cn.symetix.gallavia.room.message.LiveGameMessage

import com.garretra.kshare.KShareApplication

class TestGameFloatIconFragment : BaseFragment() ,View.OnClickListener{

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with no parent, so the container argument is ignored.
        return inflater.inflate(R.layout.frag_test_float_icon, null)
    }


    /**
     * Assigned once in onViewCreated; each click reaches it through a safe call.
     */
    var container: RoomFloatGameViewContainer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The id comes from org.dortevel.fastapi.R. If the layout lacks it, container stays null and
        // every click does nothing.
        container = view.findViewById(org.dortevel.fastapi.R.id.container)

        view.findViewById<View>(R.id.btn_01).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_02).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_03).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_04).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_05).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_06).setOnClickListener(this)
    }

    /**
     * Buttons one and two add BOX and GUESS, buttons four and five delete them; a null view
     * matches no branch.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_01->{
                container?.add(LiveGameMessage.GameType.BOX)
            }
            R.id.btn_02->{
                container?.add(LiveGameMessage.GameType.GUESS)
            }
            R.id.btn_04->{
                container?.delete(LiveGameMessage.GameType.BOX)
            }
            R.id.btn_05->{
                container?.delete(LiveGameMessage.GameType.GUESS)
            }
        }
    }

    companion object {
        /**
         * Built by Fragment.instantiate with the application context and no arguments, so the
         * fragment carries nothing from its caller.
         */
        fun getInstance(): TestGameFloatIconFragment {
            return Fragment.instantiate(KShareApplication.getInstance(), TestGameFloatIconFragment::class.qualifiedName, null) as TestGameFloatIconFragment
        }
    }
}
