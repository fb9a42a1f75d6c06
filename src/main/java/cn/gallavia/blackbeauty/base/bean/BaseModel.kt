package cn.gallavia.blackbeauty.base.bean

import org.dortevel.fastapi.model.Model
import java.io.Serializable

/**
 * Base of the fastapi result beans. isCacheData (from Model) tells a cached answer from a network one.
 */
open class BaseModel : Model(), Serializable {
    override fun toString(): String {
        return "BaseModel(isCacheData=$isCacheData)"
    }
}
