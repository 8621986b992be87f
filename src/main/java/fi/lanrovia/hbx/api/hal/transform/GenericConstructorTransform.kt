/*
 * Creates targetClass instances reflectively through the public constructor that takes a
 * ReadableRepresentation. The constructor is looked up once, so a class without one fails with
 * IllegalArgumentException when the transform is created. Each apply builds a new instance, and
 * Media results get init() called before they are returned.
 */
package fi.lanrovia.hbx.api.hal.transform

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.datastructures.Media

import java.lang.reflect.Constructor

/**
 * Transform which instantiates Type through its constructor taking a ReadableRepresentation
 */
class GenericConstructorTransform<Type>
/**
 * Constructor with a class argument
 */(private val targetClass: Class<Type>) : Transform<Type> {
    private val constructor: Constructor<Type>
    override fun apply(mediaRR: ReadableRepresentation?): Type? {
        // Any exception from the constructor or from init() is rethrown as
        // IllegalArgumentException with the cause attached; null input goes straight to the
        // constructor.
        try {
            val media = constructor.newInstance(mediaRR)
            if (media is Media) {
                (media as Media).init()
            }
            return media
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to instantiate " + targetClass.getSimpleName(), e)
        }
    }

    init {
        try {
            constructor = targetClass.getConstructor(ReadableRepresentation::class.java)
        } catch (e: NoSuchMethodException) {
            throw IllegalArgumentException("Class " + targetClass.getSimpleName() + " does not contain a supported constructor.", e)
        }
    }
}
